/*
 * Shows a list given by the caller in a popup and passes the tapped entry to a listener before
 * closing. There is no fragment or loading step. The constructor stores the list, and
 * createContentView binds it to the adapter straight away. The layout's progress bar is hidden
 * because nothing is loaded.
 */
package uk.co.zenvevio.dpsmobile.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.R;

import java.util.List;

import uk.co.zenvevio.dpsmobile.data.models.SimpleListData;

public class StaticListPopupWindow extends PopupWindow {

    private Context context;

    private OnItemClickListener mItemClickListener;

    private ListView mListVew;

    private ProgressBar progressBar;

    private List<SimpleListData> listData;

    public interface OnItemClickListener {
        void onItemClick(SimpleListData item);
    }

    /**
     * data becomes the adapter's backing list, and its order is the row order. The list is stored
     * before createContentView runs, because that method binds it.
     */
    public StaticListPopupWindow(Context ctx, List<SimpleListData> data) {
        super(ctx, null, R.attr.listPopupWindowStyle);

        this.context = ctx;
        this.listData = data;

        createContentView();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void createContentView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the same layout as the department popup, which is why it contains a progress
        // bar that is hidden below.
        View root = inflater.inflate(uk.co.zenvevio.dpsmobile.R.layout.popup_user_list, null);
        mListVew = (ListView) root.findViewById(uk.co.zenvevio.dpsmobile.R.id.listView);

        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);

        ListDataAdapter listAdapter = new ListDataAdapter(context,
                uk.co.zenvevio.dpsmobile.R.layout.list_item_simple_list, this.listData);
        mListVew.setAdapter(listAdapter);

        mListVew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> a, final View v, final int position, final long id) {
                // The row's tag holds the ViewHolder set in getView, so the listener receives the
                // bound SimpleListData entry.
                ListDataAdapter.ViewHolder holder = (ListDataAdapter.ViewHolder) v.getTag();
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(holder.item);
                }
                dismiss();
            }
        });

        progressBar = root.findViewById(uk.co.zenvevio.dpsmobile.R.id.progressBar);
        // Hidden because the data is already present when the popup is built.
        progressBar.setVisibility(View.GONE);

        setContentView(root);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);

        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        update();
    }

    private static class ListDataAdapter extends ArrayAdapter<SimpleListData> {

        private int listItemResource;

        public ListDataAdapter(final Context context, final int listItemResource, final List<SimpleListData> data) {
            super(context, listItemResource, data);
            this.listItemResource = listItemResource;
        }

        @Override
        public View getView(final int position, final View item, final ViewGroup parent) {
            ViewHolder holder = null;
            if (item == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                View v = vi.inflate(this.listItemResource, null);
                holder = new ViewHolder();
                holder.label = (TextView) v.findViewById(uk.co.zenvevio.dpsmobile.R.id.text1);
                v.setTag(holder);
                holder.setItem(getItem(position));
                return v;
            }
            holder = (ViewHolder)item.getTag();
            holder.setItem(getItem(position));
            return item;
        }

        private static class ViewHolder{
            SimpleListData item;
            TextView label;

            public void setItem(SimpleListData i){
                item = i;
                // Each row shows the entry's value field, and the entry is kept for the click
                // handler.
                label.setText(i.value);
            }
        }
    }

}
