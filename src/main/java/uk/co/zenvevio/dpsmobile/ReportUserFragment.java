/*
 * Lets the user pick a report user from a list fetched from the web API and hands the choice back
 * to the host activity as its result. onCreateView reads the department id from the host
 * activity's intent extras. Each onResume calls loadUser, which builds the request URL, queues a
 * JSON GET and, on response, parses the array into User models, builds a new ReportUserAdapter and
 * attaches it to the recycler view. Tapping a row goes through the inner adapter to returnResults,
 * which sets RESULT_OK with the user's id, username and full name and finishes the activity. The
 * loading wheel is shown when a load starts and hidden again on each handled completion path.
 */
package uk.co.zenvevio.dpsmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.zenvevio.dpsmobile.data.models.User;
import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.helper.StringUtil;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.SpitfireWAResponse;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiJsonObjectRequest;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiRetryPolicy;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

/**
 * Shows a list of report users to pick from.
 */
public class ReportUserFragment extends Fragment {

    /**
     * Both views are assigned in onCreateView, which runs before onResume, so loadUser and the
     * response callbacks use them without a null check.
     */
    private RecyclerView report_user_recycler_view;
    private ProgressBar loadingWheel;

    private static final String TAG = ReportUserFragment.class.getSimpleName();

    /**
     * Zero means no department filter. It stays zero when the intent has no extras, and
     * Bundle.getInt also returns 0 when the key is missing, which sends loadUser down the
     * self-only URL branch.
     */
    int departmentId;

    private ReportUserAdapter recyclerAdapter;
    /**
     * Replaced by a new list on every response in loadUser. The adapter keeps this same list
     * reference rather than its own copy.
     */
    ArrayList<User> UserListWeb;

    public ReportUserFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reads the host activity's intent rather than fragment arguments, so the department id
        // must be put on the intent that starts the activity.
        Bundle extras = requireActivity().getIntent().getExtras();
        if (extras != null) {
            this.departmentId = extras.getInt(Constants.REPORT_DEPARTMENT_ID);
        }

        View rootView = inflater.inflate(R.layout.fragment_report_user, container, false);

        report_user_recycler_view = rootView.findViewById(R.id.report_user_recycler_view);
        loadingWheel = rootView.findViewById(R.id.loadingWheel);

        ImageButton back_button = rootView.findViewById(R.id.back_button);
        // No result is set on this path, so the caller receives the activity's default cancelled
        // result and none of the REPORT_USER extras.
        back_button.setOnClickListener(backView -> requireActivity().onBackPressed());

        return rootView;

    }

    @Override
    public void onResume() {
        Log.d("DEBUG", "onResume of ReportUserFragment");
        super.onResume();
        // Runs on every resume, not just once, so returning to this screen fetches the list again
        // and replaces the adapter.
        loadUser();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Shows the wheel and builds the user-list URL from the signed-in user's base URL and encoded
     * DPS username. It then hands WebAPIRequest a runnable that queues a Volley GET, and results
     * arrive in the response or error lambda. Example: with departmentId 7 the URL is base + list
     * path + "?" + user param "=" + encoded name + "&" + department param "=7"; with 0 the
     * department part is left off.
     */
    private void loadUser() {

        loadingWheel.setVisibility(View.VISIBLE);

        // Send async request to web API  to retrieve list of report users
        uk.co.zenvevio.dpsmobile.userinfo.User user = UserInfoManager.getInstance(getContext()).getUser();

        // Form the Web API request URL
        final String url;
        if(this.departmentId != 0){
            // Departmental users only
            url = user.getWebAPIBaseURL()
                    + WebAPIConstants.GET_USER_LIST_URL + "?"
                    + WebAPIConstants.GET_USER_LIST_USER + "=" + StringUtil.encode(user.getDpsUsername())
                    + "&"
                    + WebAPIConstants.GET_USER_LIST_DEPARTMENT + "=" + this.departmentId;
        }
        else{
              // User's self only
              url = user.getWebAPIBaseURL()
                             + WebAPIConstants.GET_USER_LIST_URL + "?"
                             + WebAPIConstants.GET_USER_LIST_USER + "=" + StringUtil.encode(user.getDpsUsername());
        }
        // Looked up once here and captured, so both callbacks and the IOException handler use the
        // same popup headline.
        final String actionFailureMessage = getString(R.string.getting_user_list_failed); // used as headline in case of errors

        try {
            new WebAPIRequest(requireContext(), new WebAPIRunnable() {
                @Override
                public int compareTo(Object another) {
                    // Every runnable of this kind compares equal, so this one claims no ordering
                    // relative to others.
                    return 0;
                }

                @Override
                public void run() {
                    WebApiJsonObjectRequest jsObjRequest = new WebApiJsonObjectRequest
                            (Request.Method.GET, url, null, requireContext(), TAG,
                                    response -> {
                                        // Parse Web API response and populate list view
                                        if(getActivity() != null) {
                                            // The getActivity check above skips all UI work when
                                            // the fragment has been detached before the response
                                            // arrives.
                                            Log.d(TAG, response.toString());
                                            // Store the User list
                                            ReportUserFragment.this.UserListWeb = new ArrayList<>();

                                            try {
                                                // When isSuccess is false nothing is added, but the
                                                // empty list is still bound below and the wheel
                                                // hidden, so the screen shows no rows.
                                                SpitfireWAResponse<JSONArray> webAPIResponse = new SpitfireWAResponse<JSONArray>(url, response, getContext(), actionFailureMessage);
                                                if (webAPIResponse.isSuccess()) {
                                                    JSONArray jsonUserList = (JSONArray) webAPIResponse.getJson();
                                                    // A null or empty array shows the no_user toast and
                                                    // leaves the list empty. Otherwise each element
                                                    // becomes one User, in array order.
                                                    if (jsonUserList != null && jsonUserList.length() > 0) {
                                                        for (int i = 0; i < jsonUserList.length(); i++) {
                                                            User user_i = new User(jsonUserList.getJSONObject(i));
                                                            ReportUserFragment.this.UserListWeb.add(user_i);
                                                        }
                                                    } else {
                                                        Toast.makeText(getContext(), getString(R.string.no_user), Toast.LENGTH_LONG).show();
                                                    }
                                                }

                                                // Use the recyclerAdapter to fill the recycler view
                                                recyclerAdapter = new ReportUserAdapter(UserListWeb);

                                                // 1 selects vertical orientation, and false keeps
                                                // the normal, non-reversed item order.
                                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), 1, false);
                                                // Connect the recycler to the mLayoutManager
                                                report_user_recycler_view.setLayoutManager(mLayoutManager);
                                                // Connect recycler to the recyclerAdapter
                                                report_user_recycler_view.setAdapter(recyclerAdapter);
                                                loadingWheel.setVisibility(View.INVISIBLE);

                                            } catch (JSONException jsonException) {
                                                // A malformed element stops the whole parse before a
                                                // new adapter is created, so the recycler keeps
                                                // whatever adapter it had from an earlier load.
                                                jsonException.printStackTrace();
                                                loadingWheel.setVisibility(View.INVISIBLE);
                                                ErrorHandler.showErrorPopupFromActivity(getActivity(), url, actionFailureMessage, ErrorHandler.ErrorDetailType.JSON_EXCEPTION.getValue() + jsonException.toString());
                                            }
                                        }
                                    }, error -> {
                                if(getActivity() != null) {
                                    ErrorParser.ErrorMessage errorMsg = ErrorParser.parse(getContext(), error);
                                    Log.d(TAG, errorMsg.getSummary());
                                    loadingWheel.setVisibility(View.INVISIBLE);
                                    // Timeouts and lost connections only hide the wheel and log
                                    // the summary; every other Volley error also opens the error
                                    // popup.
                                    if (!((error instanceof TimeoutError) || (error instanceof NoConnectionError))) {
                                        // Error - fallback on showing error popup
                                        ErrorHandler.showErrorPopupFromActivity(getActivity(), url, actionFailureMessage, errorMsg);
                                    }
                                }
                            });

                    jsObjRequest.setRetryPolicy(new WebApiRetryPolicy());
                    // The queue is fetched with the application context, and the request carries
                    // TAG when it is added.
                    RequestQueueManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(jsObjRequest, TAG);
                }
            }).start();

        } catch (IOException e) {
                // Reached when creating or starting the WebAPIRequest throws. The wheel is hidden
                // and the popup shows the exception text after the EXCEPTION prefix.
                Log.d(TAG, e.getMessage());
                loadingWheel.setVisibility(View.INVISIBLE);
                // Web API errors.
                ErrorHandler.showErrorPopupFromActivity(requireActivity(), url, actionFailureMessage, ErrorHandler.ErrorDetailType.EXCEPTION.getValue() + e.toString());
        }
    }

    /**
     * Called from a row's click listener. It puts the chosen user's id, username and full name
     * under the REPORT_USER keys, sets RESULT_OK on the host activity and finishes it, so the
     * activity that started this screen gets the choice in its result.
     */
    void returnResults(int userId, String userName, String fullName) {

        Intent resultIntent = new Intent();
        resultIntent.putExtra(Constants.REPORT_USER_ID, userId);
        resultIntent.putExtra(Constants.REPORT_USER_NAME, userName);
        resultIntent.putExtra(Constants.REPORT_USER_FULL_NAME, fullName);
        requireActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();

    }

    /**
     * Binds each User in the list to a report_user_view row and sends row taps back to the
     * enclosing fragment. It is an inner class so the click handler can call returnResults.
     */
    public class ReportUserAdapter extends RecyclerView.Adapter<ReportUserAdapter.MyViewHolder> {

        private ArrayList<User> ReportUserList;

        ReportUserAdapter(ArrayList<User> UsersIn) {
            ReportUserList = UsersIn;
        }

        @Override
        public ReportUserAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.report_user_view, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            // Uses the holder's current adapter position. The click listener below captures this
            // value at bind time.
            final int listPosition = holder.getAdapterPosition();

            // Alternating background colors for readability
            if (listPosition % 2 != 0) {
                // Odd positions get bg_1 and even ones bg_2, so row 0 uses bg_2, row 1 uses bg_1
                // and row 2 uses bg_2.
                holder.linearLayout.setBackgroundResource(R.color.list_item_bg_1);
            } else {
                holder.linearLayout.setBackgroundResource(R.color.list_item_bg_2);
            }

            holder.username.setText(ReportUserList.get(listPosition).userName);
            holder.fullname.setText(ReportUserList.get(listPosition).fullName);

            // The whole row is the tap target. A tap returns that user's id, username and full
            // name and closes the screen.
            holder.linearLayout.setOnClickListener(view -> ReportUserFragment.this.returnResults(ReportUserList.get(listPosition).userId, ReportUserList.get(listPosition).userName, ReportUserList.get(listPosition).fullName));

        }


        @Override
        public int getItemCount() {
            // Zero after an empty or failed load, which leaves the recycler blank.
            return ReportUserList.size();
        }

        /**
         * Looks up the two text views and the row layout once per inflated view, so binding does
         * not search the view tree again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView username;
            TextView fullname;
            public LinearLayout linearLayout;

            MyViewHolder(View view) {
                super(view);
                username = view.findViewById(R.id.username);
                fullname = view.findViewById(R.id.fullname);
                linearLayout = view.findViewById(R.id.recycle_cell);

            }
        }
    }
}
