/*
 * Shows a focusable popup list of time periods fetched from the web API and passes the tapped
 * period to a listener. The popup inflates its view, then finds or adds a headless StateFragment
 * under a fixed tag and hands itself to that fragment as the callback target. The fragment issues
 * a GET, maps the JSON array to TimePeriod objects, caches them and calls back through
 * onTaskStarts, onDataReady or onError. Dismissing the popup or detaching the fragment clears the
 * callback, so a late response is cached but not shown. Because the fragment is retained, a later
 * popup in the same activity reuses the cached list without a new request.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.models.TimePeriod;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.SpitfireWAResponse;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiJsonObjectRequest;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiRetryPolicy;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class TimePeriodListPopupWindow extends PopupWindow {

    private OnItemClickListener mItemClickListener;
    private ProgressBar progressBar;
    private ListView mListVew;
    /**
     * Static, so every instance shares it and the most recently constructed popup's context wins.
     * The fragment's response and error handlers read it from here because they hold no popup
     * reference. createContentView casts it to Activity, so the constructor must receive an
     * Activity.
     */
    private static Context context;

    private StateFragment taskState;
    /**
     * Fixed tag, so repeated popups in one activity find the same fragment and share its cache.
     */
    private static final String TAG_TASK_FRAGMENT = "TIME_PERIOD_TASK_FRAGMENTS";

    public interface OnItemClickListener {
        void onItemClick(final TimePeriod period);
    }

    public TimePeriodListPopupWindow(Context context) {
        super(context, null, androidx.appcompat.R.attr.listPopupWindowStyle);
        TimePeriodListPopupWindow.context = context;
        // createContentView inflates and casts through the static context, so it must be assigned
        // first.
        createContentView();
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void createContentView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.popup_user_list, null);

        mListVew = root.findViewById(R.id.listView);
        mListVew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tag is the ViewHolder set in ListDataAdapter.getView, whose timePeriod field
                // holds the period bound to this row.
                ListDataAdapter.ViewHolder holder = (ListDataAdapter.ViewHolder) view.getTag();

                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(holder.timePeriod);
                }

                // Popup dismisses after an item click.
                dismiss();
            }
        });

        progressBar = root.findViewById(R.id.progressBar);

        setContentView(root);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setFocusable(true);

        // For a new fragment, commit only schedules the add, so start below runs before the
        // fragment is attached. getData then returns early because getActivity is null, and the
        // fetch happens in the fragment's onCreate, by which time callbacks is set. For a fragment
        // found by tag, start fetches or serves the cache at once.
        FragmentManager fm = ((Activity)context).getFragmentManager();
        taskState = (StateFragment) fm.findFragmentByTag(
                TimePeriodListPopupWindow.TAG_TASK_FRAGMENT);
        if (taskState == null) {
            taskState = new StateFragment();
            fm.beginTransaction().add(taskState,
                    TimePeriodListPopupWindow.TAG_TASK_FRAGMENT).commit();
        }

        // Clearing callbacks on dismiss means a response arriving afterwards still fills
        // lastResult but no longer reaches this window.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                taskState.stop();
            }
        });

        // Called after the views and the dismiss listener are set, since start can call
        // onTaskStarts or onDataReady before returning.
        taskState.start(this);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // update applies the wrap-content size if the popup is already showing.
        update();
    }

    /**
     * Builds a new adapter over the given list, replacing any earlier rows, and hides the spinner
     * shown by onTaskStarts.
     */
    public void onDataReady(final List<TimePeriod> list) {
        ListDataAdapter adapter = new ListDataAdapter(context, R.layout.list_item_simple_list, list);
        mListVew.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Reached on a Volley error or when starting the request throws. Dismissing fires the dismiss
     * listener, which detaches this window from the fragment.
     */
    public void onError() {
        this.dismiss();
    }

    public void onTaskStarts() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Binds each period's name into the text1 view of the row layout and keeps one ViewHolder per
     * row view.
     */
    private static class ListDataAdapter extends ArrayAdapter<TimePeriod> {

        private int listItemResource;

        public ListDataAdapter(@NonNull Context context, int resource, @NonNull List<TimePeriod> objects) {
            super(context, resource, objects);
            listItemResource = resource;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A recycled row view already carries its holder in the tag, so only a new view is
            // inflated and given a fresh holder. Either way the holder is rebound to the item at
            // position, so click lookups always see the period currently shown.
            View v = convertView;
            ViewHolder holder;
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(listItemResource, null);
                holder = new ViewHolder();
                holder.userNameView = v.findViewById(R.id.text1);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            holder.setTimePeriod(this.getItem(position));

            return v;
        }

        private static class ViewHolder {
            TimePeriod timePeriod;
            TextView userNameView;

            public void setTimePeriod(final TimePeriod timePeriod) {
                this.timePeriod = timePeriod;
                this.userNameView.setText(timePeriod.name);
            }
        }
    }

    /**
     * Headless fragment kept across activity recreation by setRetainInstance. It holds the
     * callback target and the last fetched list.
     */
    public static class StateFragment extends Fragment {
        private static final String TAG = "TIME_PERIOD_LIST";
        private TimePeriodListPopupWindow callbacks;

        /**
         * Once set, getData hands this list straight to the popup and issues no request.
         */
        private List<TimePeriod> lastResult;

        public void start(final TimePeriodListPopupWindow callbacks) {
            this.callbacks = callbacks;
            getData();
        }

        public void stop() {
            this.callbacks = null;
        }

        /**
         * Needs both an attached activity and a callback, so the fetch runs on whichever of start
         * or onCreate comes second. For example, with a new fragment, start sets callbacks while
         * the activity is still null; onCreate then finds both and fetches.
         */
        private void getData() {
            if (getActivity() == null) return;
            if (this.callbacks == null) return;

            if (this.lastResult != null) {
                this.callbacks.onDataReady(lastResult);
                return;
            }

            this.callbacks.onTaskStarts();

            try {
                new WebAPIRequest(this.getActivity().getApplicationContext(), new WebAPIRunnable() {
                    @Override
                    public void run() {
                        // Request URL is the signed-in user's web API base URL followed by the
                        // month path.
                        String url = UserInfoManager.getInstance(getActivity().getApplicationContext()).getUser().getWebAPIBaseURL() +
                                WebAPIConstants.GET_MONTH_URL;

                        final String actionFailureMessage = getString(R.string.get_month_failed);

                        final String requestTag = TAG;

                        WebApiJsonObjectRequest jsonObjectRequest = new WebApiJsonObjectRequest(Request.Method.GET, url,
                                null, getActivity().getApplicationContext(), requestTag,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {

                                        Log.d(TimePeriodListPopupWindow.StateFragment.TAG, response.toString());

                                        SpitfireWAResponse<JSONArray> res = new SpitfireWAResponse<>(url, response, TimePeriodListPopupWindow.context, actionFailureMessage);

                                        if (res.isSuccess()) {
                                            JSONArray jsonArray = res.getJson();
                                            // Only a non-empty array is cached and delivered. An
                                            // empty array or an unsuccessful response calls
                                            // nothing, so the popup's state stays as it was.
                                            if (jsonArray != null && jsonArray.length() > 0) {
                                                // Map data transfer objects to model objects
                                                lastResult = TimePeriod.fromJsonArray(jsonArray);
                                                if (callbacks != null) {
                                                    callbacks.onDataReady(lastResult);
                                                }
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(final VolleyError error) {
                                // Logs the parsed error summary, then closes the popup if one is
                                // still attached.
                                Log.d(TimePeriodListPopupWindow.StateFragment.TAG, ErrorParser.parse(TimePeriodListPopupWindow.context, error).getSummary());
                                if (callbacks != null) {
                                    callbacks.onError();
                                }
                            }
                        }
                        );

                        jsonObjectRequest.setRetryPolicy(new WebApiRetryPolicy());

                        RequestQueueManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsonObjectRequest, requestTag);
                    }

                    @Override
                    public int compareTo(Object o) {
                        // Reports every runnable as equal in ordering.
                        return 0;
                    }
                }).start();
            } catch (IOException e) {
                // A failure to start the request takes the same path as a network error.
                e.printStackTrace();
                if (callbacks != null) {
                    callbacks.onError();
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retained, so this instance and lastResult outlive activity recreation. onCreate runs
            // once for a retained fragment, so this getData covers only the first attach.
            setRetainInstance(true);
            getData();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Drops the popup reference, so a response arriving while detached does not reach a
            // window of the old activity.
            callbacks = null;
        }
    }
}
