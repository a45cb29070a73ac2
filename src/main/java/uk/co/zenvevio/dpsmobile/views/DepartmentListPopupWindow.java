/*
 * Shows a popup list of departments fetched from the web API and passes the tapped department to a
 * listener before closing. Building the popup inflates the list and progress bar. It then finds a
 * headless StateFragment by tag in the hosting activity, or adds one, and calls its start. start
 * either replays a cached list or sends a Volley GET through WebAPIRequest. The fragment calls
 * onTaskStarts, onDataReady or onError on whichever popup is bound to it, and dismissing the popup
 * unbinds it. The cached list lives in the fragment, so later popups in the same activity reuse it
 * without a new request.
 */
package uk.co.zenvevio.dpsmobile.views;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.data.models.Department;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.SpitfireWAResponse;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiJsonObjectRequest;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiRetryPolicy;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class DepartmentListPopupWindow extends PopupWindow {

    /**
     * The StateFragment is stored under this tag in the activity's FragmentManager, which is how a
     * new popup finds the fragment, and the list it cached, left behind by an earlier popup.
     */
    private static final String TAG_TASK_FRAGMENT = "DEPARTMENT_TASK_FRAGMENTS";

    /**
     * Owns the request and the cached result. It is set in createContentView and is used again on
     * dismiss to unbind this popup.
     */
    private StateFragment taskState;

    private OnItemClickListener mItemClickListener;

    private ListView mListVew;

    private ProgressBar progressBar;

    /**
     * Static, so every instance shares it and each new popup overwrites it. It is cleared when
     * the popup that set it is dismissed.
     */
    public static Context context;

    public interface OnItemClickListener {
        void onItemClick(Department d);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * ctx must be an Activity, because createContentView casts it to reach the fragment manager.
     * The theme attribute gives the standard list popup style.
     */
    public DepartmentListPopupWindow(Context ctx) {
        super(ctx, null, R.attr.listPopupWindowStyle);

        context = ctx;
        createContentView();
    }

    /**
     * mListVew and progressBar are assigned before taskState.start runs, because start can call
     * onDataReady or onTaskStarts straight away when the fragment is attached.
     */
    public void createContentView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(uk.co.zenvevio.dpsmobile.R.layout.popup_user_list, null);
        mListVew = (ListView) root.findViewById(uk.co.zenvevio.dpsmobile.R.id.listView);

        mListVew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> a, final View v, final int position, final long id) {
                // The ViewHolder tag set in ListDataAdapter.getView carries the row's Department,
                // so the listener gets the object itself rather than a position.
                ListDataAdapter.ViewHolder holder = (ListDataAdapter.ViewHolder) v.getTag();
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(holder.department);
                }
                // Closes the popup whether or not a listener is set. Dismissal also runs the
                // OnDismissListener registered below.
                dismiss();
            }
        });

        progressBar = root.findViewById(uk.co.zenvevio.dpsmobile.R.id.progressBar);
        setContentView(root);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);

        FragmentManager fm = ((Activity)context).getFragmentManager();
        taskState = (StateFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if(taskState == null){
            taskState = new StateFragment();
            // commit is asynchronous, so a new fragment is not yet attached when start runs below.
            // getData then returns early because getActivity is null, and the fragment's onCreate
            // calls getData again once it is attached, by which time callbacks is already set.
            fm.beginTransaction().add(taskState, TAG_TASK_FRAGMENT).commit();
        }

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Unbinds this popup so a response that arrives after dismissal does not touch the
                // window. Nothing here cancels the request, so a late success still fills the
                // fragment's cache.
                taskState.stop();
                // Clears the shared static only if it still matches the context the content view
                // was inflated with. A newer popup that set a different context keeps its value.
                if (context == getContentView().getContext()) {
                    context = null;
                }
            }
        });
        taskState.start(DepartmentListPopupWindow.this);

        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);

        update();
    }

    /**
     * Called by the fragment on a failed or empty response. It only closes the popup, which in
     * turn unbinds it from the fragment.
     */
    public void onError(){
        dismiss();
    }

    /**
     * Called only when a network request is about to be made. Replaying a cached list skips it, so
     * the spinner is not shown then.
     */
    public void onTaskStarts(){
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * result is the fragment's cached list and is passed straight to the ArrayAdapter, so the
     * adapter and the cache use the same list.
     */
    public void onDataReady(List<Department> result){
        ListDataAdapter listAdapter = new ListDataAdapter(context,
                uk.co.zenvevio.dpsmobile.R.layout.list_item_simple_list, result);
        mListVew.setAdapter(listAdapter);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Headless fragment kept across activity recreation by setRetainInstance. It holds the popup
     * to report to and the last successful result. It outlives each popup: start binds a popup,
     * while stop and onDetach unbind it.
     */
    public static class StateFragment extends Fragment {
        private static final String TAG = "DEPARTMENT_LIST";
        private DepartmentListPopupWindow callbacks;
        /**
         * Stays null until a non-empty list arrives. Once set, getData serves it and never queries
         * again for this fragment.
         */
        private List<Department> lastResult = null;

        public void start(DepartmentListPopupWindow cb) {
            callbacks = cb;
            getData();
        }

        public void stop() {
            callbacks = null;
        }

        /**
         * Fetches only when all three guards pass: the fragment is attached, a popup is bound, and
         * nothing is cached yet.
         */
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

            // The URL is the signed-in user's base URL plus the departments path. getUser() is
            // dereferenced here, so a user must be present.
            String url = UserInfoManager.getInstance(getActivity().getApplicationContext()).getUser().getWebAPIBaseURL()
                    + WebAPIConstants.GET_DEPARTMENTS_URL;
            // The message and the application context are captured while the fragment is attached,
            // because the response callbacks run later.
            final String actionFailureMessage = getString(uk.co.zenvevio.dpsmobile.R.string.get_department_failed);
            final Context appContext = getActivity().getApplicationContext();

            try {
                // The Volley request is built and queued inside the runnable's run method, not
                // here. An IOException from creating or starting the WebAPIRequest is only
                // printed.
                WebAPIRequest request = new WebAPIRequest(getActivity().getApplicationContext(), new WebAPIRunnable() {

                    @Override
                    public void run() {
                        WebApiJsonObjectRequest jsonRequest = new WebApiJsonObjectRequest(Request.Method.GET, url, null,
                                getActivity().getApplicationContext(), TAG,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Log.d(TAG, response.toString());
                                        // Uses the application context rather than the popup's
                                        // activity.
                                        SpitfireWAResponse<JSONArray> result =  new SpitfireWAResponse<>(url, response, appContext, actionFailureMessage);

                                        // SpitfireWAResponse decides success from the response
                                        // body and exposes the array through getJson.
                                        if(result.isSuccess()) {
                                            JSONArray json = result.getJson();
                                            // An empty or missing array leaves lastResult null.
                                            // The popup is closed, and the next getData
                                            // repeats the request.
                                            if (json != null && json.length() > 0) {
                                                lastResult = Department.fromJsonArray(json);
                                                // The cache is filled even if the popup was
                                                // dismissed in the meantime, so a later popup shows
                                                // the list without a new request.
                                                if(callbacks != null){
                                                    callbacks.onDataReady(lastResult);
                                                }
                                                return;
                                            }
                                        }
                                        // Reached when the response is unsuccessful, or when it
                                        // succeeds with no departments.
                                        if(callbacks != null){
                                            callbacks.onError();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError response) {
                                // When the fragment is detached, the error is neither logged nor
                                // reported.
                                if (getActivity() != null) {
                                    Log.d(TAG, ErrorParser.parse(getActivity().getApplicationContext(), response).getSummary());

                                    if(callbacks != null){
                                        callbacks.onError();
                                    }
                                }
                            }

                        });
                        jsonRequest.setRetryPolicy(new WebApiRetryPolicy());

                        // The request is queued under the same TAG that was given to the request
                        // itself.
                        RequestQueueManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsonRequest, TAG);
                    }

                    @Override
                    public int compareTo(Object another) {
                        // Every runnable compares as equal, so this one is given no ordering
                        // priority.
                        return 0;
                    }
                });
                request.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCreate(Bundle b) {
            super.onCreate(b);
            // Retaining the instance keeps lastResult and the bound callbacks across activity
            // recreation.
            setRetainInstance(true);
            // Second call to getData, for the case where start ran before the add transaction had
            // attached the fragment.
            getData();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Responses that arrive while the activity is detached are dropped instead of reaching
            // the old activity's popup.
            callbacks = null;
        }
    }

    /**
     * Recycles row views: a null item is inflated and given a ViewHolder tag, while a reused item
     * is rebound through its existing holder.
     */
    private static class ListDataAdapter extends ArrayAdapter<Department> {

        private int listItemResource;

        public ListDataAdapter(final Context context, final int listItemResource, final List<Department> data) {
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
                holder.userNameView = (TextView) v.findViewById(uk.co.zenvevio.dpsmobile.R.id.text1);
                v.setTag(holder);
                holder.setDepartment(getItem(position));
                return v;
            }
            holder = (ViewHolder)item.getTag();
            holder.setDepartment(getItem(position));
            return item;
        }

        /**
         * Besides caching the TextView, the holder keeps the bound Department so the click handler
         * can read it from the row's tag.
         */
        private static class ViewHolder{
            Department department;
            TextView userNameView;

            public void setDepartment(Department d){
                department = d;
                userNameView.setText(d.name);
            }
        }
    }

}
