/*
 * Shows a focusable popup list of users from the web API, optionally narrowed to one department,
 * and passes the tapped user to a listener. The popup finds or adds a retained headless
 * StateFragment by tag and passes it both itself and the RequestParams. The fragment builds a
 * query URL, queues a tagged GET, maps the JSON array to User objects and calls back with
 * onTaskStarts, onDataReady or onError. getData issues a request on every start. Dismissing the
 * popup clears the callback and cancels queued requests that carry the fragment's tag. The popup
 * keeps an activity context for inflation and the fragment manager, and a static application
 * context for response parsing, error parsing and cancelling.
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
import uk.co.zenvevio.dpsmobile.data.models.Department;
import uk.co.zenvevio.dpsmobile.data.models.User;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.helper.StringUtil;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.SpitfireWAResponse;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiJsonObjectRequest;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiRetryPolicy;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class UserListPopupWindow extends PopupWindow  {

    private OnItemClickListener mItemClickListener;
    private ProgressBar progressBar;
    private ListView mListVew;
    /**
     * Static and application-scoped. Every constructor call overwrites it, and it is read by the
     * fragment's response, error and stop paths, which hold no popup reference.
     */
    private static Context context;
    /**
     * Cast to Activity to reach the fragment manager, so the constructor must receive an Activity.
     */
    private Context activityContext;
    /**
     * Null, or holding a null department, gives a request filtered by the user alone.
     */
    private RequestParams requestParams;

    private StateFragment taskState;
    private static final String TAG_TASK_FRAGMENT = "USER_LIST_TASK_FRAGMENTS";

    public static class RequestParams {
        public Department department;
        public RequestParams(final Department department) {
            this.department = department;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(final User user);
    }

    public UserListPopupWindow(Context context, final RequestParams requestParams) {
        super(context, null, androidx.appcompat.R.attr.listPopupWindowStyle);
        UserListPopupWindow.context = context.getApplicationContext();
        this.activityContext = context;
        this.requestParams = requestParams;
        // createContentView reads both contexts and requestParams, so they are assigned before it
        // runs.
        createContentView();
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void createContentView() {
        LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.popup_user_list, null);

        mListVew = root.findViewById(R.id.listView);
        mListVew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tag is the UserViewHolder set in UserListAdapter.getView; its user field
                // holds the user bound to this row.
                UserListAdapter.UserViewHolder holder = (UserListAdapter.UserViewHolder) view.getTag();

                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(holder.user);
                }

                // Popup dismisses after an item click.
                dismiss();
            }
        });

        progressBar = root.findViewById(R.id.progressBar);

        setContentView(root);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setFocusable(true);

        // For a new fragment, commit only schedules the add, so start below runs before attachment
        // and getData returns early. onCreate then fetches, using the requestParams that start
        // stored.
        FragmentManager fm = ((Activity)activityContext).getFragmentManager();
        taskState = (StateFragment) fm.findFragmentByTag(
                UserListPopupWindow.TAG_TASK_FRAGMENT);
        if (taskState == null) {
            taskState = new StateFragment();
            fm.beginTransaction().add(taskState,
                    UserListPopupWindow.TAG_TASK_FRAGMENT).commit();
        }

        // Dismissal goes through stop, which both detaches this window and cancels the tagged
        // request.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                taskState.stop();
            }
        });

        // Stores this popup's filter in the fragment, replacing any filter left by an earlier
        // popup that shared it.
        taskState.start(this, requestParams);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        update();
    }

    /**
     * Replaces the adapter on each call and hides the spinner.
     */
    public void onDataReady(final List<User> list) {
        UserListAdapter adapter = new UserListAdapter(activityContext, R.layout.list_item_simple_list, list);
        mListVew.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Reached on a Volley error or when starting the request throws. The dismiss that follows also
     * runs stop.
     */
    public void onError() {
        this.dismiss();
    }

    public void onTaskStarts() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Binds each user's userName into text1 of the row layout, with one holder per row view.
     */
    private static class UserListAdapter extends ArrayAdapter<User> {

        private int listItemResource;

        public UserListAdapter(@NonNull Context context, int resource, @NonNull List<User> objects) {
            super(context, resource, objects);
            listItemResource = resource;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A recycled row view reuses the holder in its tag, while a new view is inflated and
            // given one. The holder is rebound to the item at position each time, so clicks see
            // the user currently shown.
            View v = convertView;
            UserViewHolder holder;
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(listItemResource, null);
                holder = new UserViewHolder();
                holder.userNameView = v.findViewById(R.id.text1);
                v.setTag(holder);
            } else {
                holder = (UserViewHolder) v.getTag();
            }

            holder.setUser(this.getItem(position));

            return v;
        }

        private static class UserViewHolder {
            User user;
            TextView userNameView;

            public void setUser(final User user) {
                this.user = user;
                this.userNameView.setText(user.userName);
            }
        }
    }

    /**
     * Headless retained fragment that holds the callback target, the filter and the last mapped
     * list across activity recreation.
     */
    public static class StateFragment extends Fragment {
        private static final String TAG = "USER_LIST";
        private UserListPopupWindow callbacks;

        /**
         * Assigned on each successful response. getData does not read it, so it never skips a
         * fetch.
         */
        private List<User> lastResult;
        private RequestParams requestParams;

        public void start(final UserListPopupWindow callbacks, final RequestParams requestParams) {
            this.callbacks = callbacks;
            this.requestParams = requestParams;
            getData();
        }

        public void stop() {
            this.callbacks = null;
            // Cancels every queued request tagged "USER_LIST", through the popup's context, so a
            // popup dismissed before the fragment attached can stop too.
            RequestQueueManager.getInstance(context.getApplicationContext()).cancelPendingRequests(TAG);
        }

        /**
         * Runs only once both an activity and a callback exist, which is whichever of start or
         * onCreate comes second.
         */
        private void getData() {
            if (getActivity() == null) return;
            if (this.callbacks == null) return;

            this.callbacks.onTaskStarts();

            try {
                new WebAPIRequest(this.getActivity().getApplicationContext(), new WebAPIRunnable() {
                    @Override
                    public void run() {
                        uk.co.zenvevio.dpsmobile.userinfo.User user = UserInfoManager.getInstance(getActivity().getApplicationContext()).getUser();
                        String baseUrl = user.getWebAPIBaseURL() +
                                WebAPIConstants.GET_USER_LIST_URL;

                        final String url;
                        // With a department whose id is 12, the url is base path + "?" + user key
                        // + "=" + encoded DPS username + "&" + department key + "=" + encoded
                        // "12". Without a department, the second pair is left out.
                        if (requestParams != null && requestParams.department != null) {
                            url = baseUrl + "?" + WebAPIConstants.GET_USER_LIST_USER + "=" + StringUtil.encode(user.getDpsUsername()) + "&" + WebAPIConstants.GET_USER_LIST_DEPARTMENT + "=" + StringUtil.encode(Integer.toString(requestParams.department.id));
                        } else {
                            url = baseUrl + "?" + WebAPIConstants.GET_USER_LIST_USER + "=" + StringUtil.encode(user.getDpsUsername());
                        }

                        final String actionFailureMessage = getString(R.string.getting_user_list_failed);

                        // stop cancels by this same TAG, so every request made here carries it.
                        final String requestTag = TAG;

                        WebApiJsonObjectRequest jsonObjectRequest = new WebApiJsonObjectRequest(Request.Method.GET, url,
                                null, getActivity().getApplicationContext(), requestTag,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {

                                        Log.d(StateFragment.TAG, response.toString());

                                        SpitfireWAResponse<JSONArray> res = new SpitfireWAResponse<>(url, response, context, actionFailureMessage);

                                        if (res.isSuccess()) {
                                            JSONArray jsonArray = res.getJson();
                                            // An empty array shows an empty list. On an
                                            // unsuccessful response onDataReady is not called.
                                            if (jsonArray != null) {
                                                // Map data transfer objects to model objects
                                                lastResult = User.fromJsonArray(jsonArray);
                                                if (callbacks != null) {
                                                    callbacks.onDataReady(lastResult);
                                                }
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(final VolleyError error) {
                                // Logs the parsed error summary through the static application
                                // context, then closes the popup if one is still attached.
                                Log.d(StateFragment.TAG, ErrorParser.parse(context, error).getSummary());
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
            // Retained, so onCreate runs only on the first attach. Later popups fetch through
            // start instead.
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
