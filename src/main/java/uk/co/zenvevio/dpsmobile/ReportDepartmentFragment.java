/*
 * Lists the departments fetched from the web API and returns the tapped one to the calling
 * activity as a result. Every onResume calls loadDepartment, which shows a loading wheel and
 * queues a GET on the shared Volley queue through a WebAPIRequest wrapper. On success it turns the
 * JSON array into Department objects and installs a new adapter. Tapping a row calls
 * returnResults, which sets RESULT_OK with the department id and name and finishes the activity;
 * ReportActivityFragment reads these back. Failures hide the wheel and show an error popup, except
 * for timeouts and lost connections.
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

import androidx.annotation.NonNull;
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
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.data.models.Department;
import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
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
 * This fragment shows the list of Departments from the web api
 * returns the selected department id and name to the activity
 */

public class ReportDepartmentFragment extends Fragment {

    private final static String TAG = ReportDepartmentFragment.class.getSimpleName();

    private RecyclerView report_department_recycler_view;
    private ReportDepartmentAdapter recyclerAdapter;
    /**
     * The response handler rebuilds this as an empty list each time. A non-success reply or an
     * empty array therefore leaves the adapter with no rows.
     */
    ArrayList<Department> DepartmentListWeb;

    /**
     * The wheel is shown when a load starts. It is hidden again once a response, an error or an
     * IOException has been handled while the fragment is still attached.
     */
    private ProgressBar loadingWheel;

    public ReportDepartmentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_department, container, false);
        report_department_recycler_view = view.findViewById(R.id.report_department_recycler_view);
        loadingWheel = view.findViewById(R.id.loadingWheel);

        // Back Button
        ImageButton backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> requireActivity().onBackPressed());

        return view;
    }

    @Override
    public void onResume() {
        // Every resume reloads, so coming back to this screen fetches the list again.
        Log.d("DEBUG", "onResume of ReportDepartmentFragment");
        super.onResume();
        loadDepartment();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void loadDepartment() {
        // This message is resolved once and shared by every error path below, including the popups
        // raised from the callbacks.
        final String failureMessage = getString(R.string.get_department_failed);
        loadingWheel.setVisibility(View.VISIBLE);

        //GET departments (to populate department list on Report user screen)
        UserInfoManager manager = UserInfoManager.getInstance(getContext());
        // The URL is the logged-in user's web API base URL followed by the departments path.
        final String url = manager.getUser().getWebAPIBaseURL() + WebAPIConstants.GET_DEPARTMENTS_URL;
        try {
            WebAPIRequest request = new WebAPIRequest(requireContext(), new WebAPIRunnable() {

                @Override
                public void run() {
                    // The request body is null, so this is a plain GET. The success and error
                    // lambdas below both run on Volley's delivery path.
                    WebApiJsonObjectRequest jsonObjectRequest = new WebApiJsonObjectRequest(Request.Method.GET, url,
                            null,
                            requireContext(),
                            TAG,
                            response -> {
                                // A response can arrive after the fragment has left its activity.
                                // Returning early stops getContext and the views being used
                                // without a host, and the wheel is then left as it was.
                                if (getActivity() == null) {
                                    return;
                                }
                                Log.d(TAG, response.toString());
                                DepartmentListWeb = new ArrayList<>();
                                final SpitfireWAResponse wresp;
                                try {
                                    wresp = new SpitfireWAResponse<JSONArray>(url, response, getContext(), failureMessage);
                                    // A non-success response skips parsing but still falls
                                    // through, so the empty list is installed as the adapter
                                    // below.
                                    if (wresp.isSuccess()) {
                                        JSONArray jsonArray = (JSONArray) wresp.getJson();
                                        // A null or empty array shows the no-department toast, and
                                        // the list stays empty.
                                        if (jsonArray != null && (jsonArray.length() > 0)) {
                                            Department Department;
                                            for (int index = 0; index < jsonArray.length(); index++) {
                                                JSONObject jobject = jsonArray.getJSONObject(index);
                                                Department = new Department(jobject);
                                                DepartmentListWeb.add(Department);
                                            }
                                        } else {
                                            Toast.makeText(getContext(), getString(R.string.no_department), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    // A new adapter and a new layout manager are set on each load,
                                    // replacing any earlier list.
                                    recyclerAdapter = new ReportDepartmentAdapter(DepartmentListWeb);
                                    LinearLayoutManager llayout = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                                    report_department_recycler_view.setLayoutManager(llayout);
                                    report_department_recycler_view.setAdapter(recyclerAdapter);
                                    loadingWheel.setVisibility(View.INVISIBLE);

                                } catch (JSONException jse) {
                                    jse.printStackTrace();
                                    loadingWheel.setVisibility(View.INVISIBLE);
                                    ErrorHandler.showErrorPopupFromActivity(getActivity(),
                                            url,
                                            failureMessage,
                                            ErrorHandler.ErrorDetailType.JSON_EXCEPTION.getValue() + jse.toString());
                                }
                            }, error -> {
                        if (getActivity() == null) {
                            return;
                        }
                        final ErrorParser.ErrorMessage em = ErrorParser.parse(getContext(), error);
                        Log.d(TAG, em.getSummary());
                        loadingWheel.setVisibility(View.INVISIBLE);
                        // These two kinds of error are only logged; the wheel has already been
                        // hidden.
                        if (error instanceof TimeoutError
                                || error instanceof NoConnectionError
                        ) {
                            // No popup for timeouts or missing connection
                            return;
                        }
                        ErrorHandler.showErrorPopupFromActivity(getActivity(),
                                url,
                                failureMessage,
                                em);
                    });
                    // Timeouts and retries follow WebApiRetryPolicy instead of Volley's default
                    // policy.
                    jsonObjectRequest.setRetryPolicy(new WebApiRetryPolicy());
                    // Access the RequestQueue through your singleton class.
                    RequestQueueManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(jsonObjectRequest, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            // Building the wrapper or starting it can throw IOException. That case is handled
            // below with the same failure message.
            request.start();
        } catch (IOException ioe) {
            Log.d(TAG, ioe.getMessage());
            loadingWheel.setVisibility(View.INVISIBLE);
            ErrorHandler.showErrorPopupFromActivity(requireActivity(),
                    url,
                    failureMessage,
                    ErrorHandler.ErrorDetailType.EXCEPTION.getValue() + ioe.toString());
        }
    }

    /**
     * Hands the chosen department back under the same extra keys that
     * ReportActivityFragment.onActivityResult reads, then closes the picker so control returns to
     * the caller.
     */
    void returnResults(int departmentId, String departmentName) {
        Intent resultsIntent = new Intent();
        resultsIntent.putExtra(Constants.REPORT_DEPARTMENT_ID, departmentId);
        resultsIntent.putExtra(Constants.REPORT_DEPARTMENT_NAME, departmentName);
        requireActivity().setResult(Activity.RESULT_OK, resultsIntent);
        requireActivity().finish();
    }

    /**
     * This is an inner, non-static class, so row clicks can call returnResults on the enclosing
     * fragment. It keeps the list it was given rather than a copy.
     */
    public class ReportDepartmentAdapter extends RecyclerView.Adapter<ReportDepartmentAdapter.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView descView;
            public LinearLayout linearLayout;

            MyViewHolder(View view) {
                super(view);
                descView = view.findViewById(R.id.descView);
                linearLayout = view.findViewById(R.id.recycle_cell);
            }
        }

        /**
         * This is never null in practice, because loadDepartment creates the list before it builds
         * the adapter.
         */
        private ArrayList<Department> ReportDepartmentList;

        ReportDepartmentAdapter(ArrayList<Department> orderList) {
            ReportDepartmentList = orderList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.report_department_view, parent, false);
            return new MyViewHolder(itemView);
        }

        /**
         * Rows alternate their background by position: odd positions get list_item_bg_1 and even
         * ones get list_item_bg_2, so position 0 uses bg_2 and position 1 uses bg_1.
         */
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            //colour cells
            if (position % 2 != 0) {
                holder.linearLayout.setBackgroundResource(R.color.list_item_bg_1);

            } else {
                holder.linearLayout.setBackgroundResource(R.color.list_item_bg_2);
            }
            holder.descView.setText(ReportDepartmentList.get(holder.getAdapterPosition()).getName());
            // The adapter position is read again when the row is tapped, so the id and name passed
            // to returnResults match the row as it is at that moment.
            holder.linearLayout.setOnClickListener(v -> returnResults(ReportDepartmentList.get(holder.getAdapterPosition()).getId(), ReportDepartmentList.get(holder.getAdapterPosition()).getName()));
        }

        @Override
        public int getItemCount() {
            // Returns zero while the fetched array is empty, which leaves the list blank.
            return ReportDepartmentList.size();
        }
    }
}
