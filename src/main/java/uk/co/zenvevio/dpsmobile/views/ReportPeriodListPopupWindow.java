/*
 * Shows a popup with three fixed report periods and passes the tapped period to a listener before
 * closing. It finds its StateFragment by tag, or adds one, binds itself with start and unbinds on
 * dismiss. getData builds the list locally from string resources instead of making a request. It
 * caches the list in the retained fragment, so the list is built only once per fragment.
 */
package uk.co.zenvevio.dpsmobile.views;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.zenvevio.dpsmobile.data.models.ReportPeriod;

public class ReportPeriodListPopupWindow extends PopupWindow {

    private Context context;

    /**
     * A tag distinct from the department popup's, so each popup type gets its own fragment and its
     * own cache.
     */
    private static final String TAG_TASK_FRAGMENT = "REPORT_PERIOD_LIST_TASK_FRAGMENTS";

    private StateFragment taskState;

    private OnItemClickListener mItemClickListener;

    private ListView mListVew;

    public interface OnItemClickListener {
        void onItemClick(ReportPeriod p);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * ctx must be an Activity, because createContentView casts it to get the fragment manager.
     */
    public ReportPeriodListPopupWindow(Context ctx) {
        super(ctx, null, R.attr.listPopupWindowStyle);

        context = ctx;
        createContentView();
    }

    public void createContentView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(uk.co.zenvevio.dpsmobile.R.layout.popup_report_period_list, null);
        mListVew = (ListView) root.findViewById(uk.co.zenvevio.dpsmobile.R.id.listView);

        mListVew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> a, final View v, final int position, final long id) {
                // The row's tag holds the ViewHolder that setPeriod filled, which supplies the
                // tapped ReportPeriod.
                ListDataAdapter.ViewHolder holder = (ListDataAdapter.ViewHolder) v.getTag();
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(holder.period);
                }
                dismiss();
            }
        });

        setContentView(root);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);

        FragmentManager fm = ((Activity)context).getFragmentManager();
        taskState = (StateFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if(taskState == null){
            taskState = new StateFragment();
            // Because commit is asynchronous, the first start finds the fragment detached and
            // returns. onCreate then builds the list and calls onDataReady on the popup bound by
            // start.
            fm.beginTransaction().add(taskState, TAG_TASK_FRAGMENT).commit();
        }

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Unbinds the popup, so a later getData from onCreate will not call into a
                // dismissed window.
                taskState.stop();
            }
        });
        taskState.start(ReportPeriodListPopupWindow.this);

        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);

        update();
    }

    public void onError(){
        dismiss();
    }

    /**
     * Left empty because the list is built synchronously, so there is no waiting state to show.
     */
    public void onTaskStarts(){
    }

    /**
     * The cached list becomes the adapter's backing list, and its order, today then week then
     * month, is the row order.
     */
    public void onDataReady(List<ReportPeriod> result){
        ListDataAdapter listAdapter = new ListDataAdapter(context,
                uk.co.zenvevio.dpsmobile.R.layout.list_item_simple_list, result);
        mListVew.setAdapter(listAdapter);
    }

    public static class StateFragment extends Fragment {
        private static final String TAG = "REPORT_PERIOD_LIST";
        private ReportPeriodListPopupWindow callbacks;
        /**
         * Null until the first successful getData. After that, every bound popup gets the same
         * list without it being rebuilt.
         */
        private List<ReportPeriod> lastResult = null;

        public void start(ReportPeriodListPopupWindow cb) {
            callbacks = cb;
            getData();
        }

        public void stop() {
            callbacks = null;
        }

        private void getData(){
            if(getActivity() == null)
                return;
            if(callbacks == null)
                return;

            if(lastResult != null){
                callbacks.onDataReady(lastResult);
                return;
            }

            callbacks.onTaskStarts();

            // Ids 1, 2 and 3 are paired with the today, week and month strings, resolved through
            // the attached fragment's resources.
            lastResult = new ArrayList<>();
            lastResult.add(new ReportPeriod(1, getString(uk.co.zenvevio.dpsmobile.R.string.today)));
            lastResult.add(new ReportPeriod(2, getString(uk.co.zenvevio.dpsmobile.R.string.week)));
            lastResult.add(new ReportPeriod(3, getString(uk.co.zenvevio.dpsmobile.R.string.month)));

            callbacks.onDataReady(lastResult);
        }

        @Override
        public void onCreate(Bundle b) {
            super.onCreate(b);
            // Retained so the cached list survives activity recreation.
            setRetainInstance(true);
            getData();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Drops the bound popup when the activity detaches, so nothing is delivered to a
            // window of an activity that is going away.
            callbacks = null;
        }
    }


    private static class ListDataAdapter extends ArrayAdapter<ReportPeriod> {

        private int listItemResource;

        public ListDataAdapter(final Context context, final int listItemResource, final List<ReportPeriod> data) {
            super(context, listItemResource, data);
            this.listItemResource = listItemResource;
        }

        @Override
        public View getView(final int position, final View item, final ViewGroup parent) {
            ViewHolder holder = null;
            // A null item means a new row, which is inflated and tagged with a holder. Otherwise
            // the existing holder is rebound to the new position.
            if (item == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                View v = vi.inflate(this.listItemResource, null);
                holder = new ViewHolder();
                holder.userNameView = (TextView) v.findViewById(uk.co.zenvevio.dpsmobile.R.id.text1);
                v.setTag(holder);
                holder.setPeriod(getItem(position));
                return v;
            }
            holder = (ViewHolder)item.getTag();
            holder.setPeriod(getItem(position));
            return item;
        }

        private static class ViewHolder{
            ReportPeriod period;
            TextView userNameView;

            public void setPeriod(ReportPeriod p){
                period = p;
                // The row text comes from getPeriodName, and the ReportPeriod is kept for the
                // click handler.
                userNameView.setText(p.getPeriodName());
            }
        }
    }
}
