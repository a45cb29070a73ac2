/*
 * Lets the user pick a dictation job description and hands the chosen id and text back to the
 * hosting activity as its result, then finishes that activity. Each onResume first reads the rows
 * cached through DictationJobDescriptionProvider into jobDescriptionList and shows them. It then
 * sends a GET request to the web API. On a successful reply that holds entries, it inserts,
 * updates or deletes provider rows to match the server list, and the screen switches to that
 * server list. A row whose text is "New Desc" opens a dialog for typing a new description instead
 * of returning a row.
 */
package uk.co.zenvevio.dpsmobile.dictation;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.models.DictationJobDescription;
import uk.co.zenvevio.dpsmobile.data.providers.DictationJobDescriptionProvider;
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

public class DictationJobDescriptionFragment extends Fragment {
    private static final String TAG = DictationJobDescriptionFragment.class.getSimpleName();
    private Activity curActivity;
    private Context curContext;
    /**
     * Created only when there are no cached rows to show, then reused on later resumes; it is
     * dismissed on pause, on a reply, on a request error and on an IOException.
     */
    ProgressDialog progressDialog;
    private RecyclerView dictation_job_description_recycler_view;
    private DictationJobDescriptionAdapter recyclerAdapter;
    private ProgressBar loadingWheel;

    /**
     * Rebuilt from the provider on every resume. searchDescription reads its size and checks the
     * server reply against it, so it must be loaded before searchDescription runs.
     */
    ArrayList<DictationJobDescription> jobDescriptionList;
    /**
     * Holds the server's entries in reply order; it is null until the first reply arrives.
     */
    ArrayList<DictationJobDescription> jobDescriptionListWeb;

    public DictationJobDescriptionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dictation_job_description, container, false);
        dictation_job_description_recycler_view = view.findViewById(R.id.dictation_job_description_recycler_view);
        loadingWheel = view.findViewById(R.id.loadingWheel);
        // Captured here and used by every later method; onResume runs after onCreateView, so both
        // are set before any loading starts.
        curActivity = getActivity();
        curContext = getContext();

        ImageButton backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curActivity.onBackPressed();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        Log.d("DEBUG", "onResume of DictateActivityFragment");
        super.onResume();
        // The cached list is loaded first because searchDescription uses its size to choose
        // between the inline wheel and the blocking dialog, and then compares the server reply
        // against it.
        loadDictationJobRecyclerView();
        searchDescription();
    }

    /**
     * Binds each description's text to a row, and makes the whole cell clickable to select that
     * row.
     */
    class DictationJobDescriptionAdapter extends RecyclerView.Adapter<DictationJobDescriptionAdapter.MyViewHolder> {
        private ArrayList<DictationJobDescription> dictationJobDesList;

        class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView descView;
            LinearLayout linearLayout;

            MyViewHolder(View view) {
                super(view);
                descView = view.findViewById(R.id.descView);
                linearLayout = view.findViewById(R.id.recycle_cell);
            }
        }

        DictationJobDescriptionAdapter(ArrayList<DictationJobDescription> dictationJobDesList){
            this.dictationJobDesList = dictationJobDesList;
        }

        @NonNull
        @Override
        public DictationJobDescriptionAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dictation_job_description_view, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int pos) {
            holder.descView.setText(dictationJobDesList.get(pos).getJob());
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when the row was bound, not one looked up at
                    // click time.
                    int position = pos;
                    // The match is on the exact, case-sensitive text "New Desc", not on the id;
                    // every other row is returned as it is.
                    if (dictationJobDesList.get(position).getJob().equals("New Desc")) {
                        addNewDescription();
                    } else {
                        returnResults(dictationJobDesList.get(position).getJobId(), dictationJobDesList.get(position).getJob());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return dictationJobDesList.size();
        }
    }

    /**
     * Queries every row's jobId and job with no selection and no sort order, so rows come in the
     * provider's default order. A null cursor or zero rows leaves the list empty, so the screen
     * starts blank. A fresh adapter and vertical layout manager are installed each time.
     */
    public void loadDictationJobRecyclerView() {
        String id;
        String job;
        String[] projection = {"jobId", "job"};

        jobDescriptionList = new ArrayList<>();
        Cursor c = curActivity.getContentResolver().query(DictationJobDescriptionProvider.CONTENT_URI, projection, null, null, null);
        if (c != null && c.getCount() > 0) {
            int idIndex = c.getColumnIndex("jobId");
            int jobIndex = c.getColumnIndex("job");
            // Walks the cursor by absolute position from 0 to count minus 1, reading both columns
            // as strings.
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                id = c.getString(idIndex);
                job = c.getString(jobIndex);
                DictationJobDescription dictationJobDescription = new DictationJobDescription();
                dictationJobDescription.setJob(job);
                dictationJobDescription.setJobId(id);
                jobDescriptionList.add(dictationJobDescription);
            }

        } else {
            Log.d(TAG, "Nothing in the SQLite DB");
        }
        // Closed whether or not it had rows.
        if (c != null) {
            c.close();
        }
        recyclerAdapter = new DictationJobDescriptionAdapter(jobDescriptionList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(curActivity, LinearLayoutManager.VERTICAL, false);
        dictation_job_description_recycler_view.setLayoutManager(mLayoutManager);
        dictation_job_description_recycler_view.setAdapter(recyclerAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the dialog from outliving the visible fragment; the next resume shows it again if
        // the cache is still empty.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void searchDescription() {
        String url;
        String actionFailureMessage;
        // With cached rows the list is already usable, so only the small wheel shows. With none, a
        // dialog that cannot be cancelled blocks the screen until a reply or an error dismisses
        // it.
        if (jobDescriptionList.size() > 0) {
            loadingWheel.setVisibility(View.VISIBLE);
        } else {
            loadingWheel.setVisibility(View.INVISIBLE);
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(curActivity);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.setMessage(getString(R.string.searching_job_description));
            progressDialog.show();

        }

        // The endpoint is appended to the base URL stored for the current user.
        url = UserInfoManager.getInstance(curActivity.getApplicationContext()).getUser().getWebAPIBaseURL() + WebAPIConstants.GET_JOB_DESCRIPTION_URL;
        actionFailureMessage = getString(R.string.load_description_failed);

        try {
            // The Volley request is built and queued inside this runnable's run; an IOException
            // raised in this try dismisses the dialog and shows a popup.
            new WebAPIRequest(curActivity.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    WebApiJsonObjectRequest jsonObjReq = new WebApiJsonObjectRequest(Request.Method.GET, url, null, curActivity.getApplicationContext(),
                            TAG, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The fragment may have left its activity by the time the reply
                            // arrives; in that case the reply is ignored and no view is touched.
                            if (getActivity() != null) {
                                Log.d(TAG, response.toString());
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // Rebuilt for each response, this becomes the displayed list. A
                                // successful response replaces the cached rows on screen, even an
                                // empty one; a failed one leaves them.
                                jobDescriptionListWeb = new ArrayList<>();
                                try {
                                    SpitfireWAResponse activityResponse = new SpitfireWAResponse(url, response, curContext, actionFailureMessage);
                                    // On a reply that is not a success, the dialog and wheel are
                                    // still cleared, but the provider and the displayed list stay
                                    // as they were.
                                    if (activityResponse.isSuccess()) {
                                        JSONArray resultArray = (JSONArray) activityResponse.getJson();
                                        if (resultArray != null && resultArray.length() > 0) {
                                            for (int i = 0; i < resultArray.length(); i++) {
                                                JSONObject jsonObject = resultArray.getJSONObject(i);
                                                DictationJobDescription dictationJobDescription = new DictationJobDescription();
                                                // The key field gives the id and the value field
                                                // gives the text. A missing field throws
                                                // JSONException, which stops the loop part way; rows
                                                // already written to the provider stay written.
                                                String jobId = jsonObject.getString(WebAPIConstants.DICTATION_DATA_LIST_KEY);
                                                String job = jsonObject.getString(WebAPIConstants.DICTATION_DATA_LIST_VALUE);
                                                dictationJobDescription.setJob(job);
                                                dictationJobDescription.setJobId(jobId);
                                                jobDescriptionListWeb.add(dictationJobDescription);
                                                // Linear search by id. For example, with cache
                                                // {1:"A", 2:"B"} and server [1:"A2", 3:"C"], id 1 is
                                                // updated to "A2" and id 3 is inserted; the loop
                                                // below then deletes id 2.
                                                boolean found = false;
                                                for (int j = 0; j < jobDescriptionList.size(); j++) {
                                                    if (jobDescriptionList.get(j).getJobId().equals(jobId)) {
                                                        found = true;
                                                        // The row is written only when its text has changed,
                                                        // so matching rows cost no provider call.
                                                        if (!jobDescriptionList.get(j).getJob().equals(job)) {
                                                            updateJobDescription(jobId, job);
                                                        }
                                                        break;
                                                    }
                                                }
                                                if (!found) {
                                                    insertJobDescription(jobId, job);
                                                }
                                            }
                                            // The delete pass runs only when the server array is
                                            // non-empty. An empty or missing array shows an empty
                                            // list but leaves the cached rows in the provider.
                                            for (int i = 0; i < jobDescriptionList.size(); i++) {
                                                boolean found = false;
                                                for (int j = 0; j < jobDescriptionListWeb.size(); j++) {
                                                    if (jobDescriptionList.get(i).getJobId().equals(jobDescriptionListWeb.get(j).getJobId())) {
                                                        found = true;
                                                        break;
                                                    }
                                                }
                                                if (!found) {
                                                    deleteJobDescription(jobDescriptionList.get(i).getJobId());
                                                }
                                            }

                                        } else {
                                            Log.d(TAG, "Data is null: " + response);
                                            Toast.makeText(curContext, curContext.getString(R.string.no_description), Toast.LENGTH_LONG).show();
                                        }
                                        // The screen shows the server list directly; the provider
                                        // changes made above are only read back on the next
                                        // resume.
                                        recyclerAdapter = new DictationJobDescriptionAdapter(jobDescriptionListWeb);
                                        dictation_job_description_recycler_view.setAdapter(recyclerAdapter);
                                        recyclerAdapter.notifyDataSetChanged();
                                    }
                                    // Reached on both the success and non-success paths, so the
                                    // wheel never stays visible after a parsed reply.
                                    loadingWheel.setVisibility(View.INVISIBLE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    loadingWheel.setVisibility(View.INVISIBLE);
                                    ErrorHandler.showErrorPopupFromActivity(curActivity, url, actionFailureMessage, (ErrorHandler.ErrorDetailType.JSON_EXCEPTION.getValue() + e.toString()));
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (getActivity() != null) {
                                ErrorParser.ErrorMessage errMsg = ErrorParser.parse(curContext, error);
                                Log.d(TAG, errMsg.getSummary());
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                loadingWheel.setVisibility(View.INVISIBLE);
                                // Timeouts and lost connections only hide the progress views,
                                // leaving the cached list in use; any other error also shows a
                                // popup.
                                if (!(error instanceof TimeoutError || error instanceof NoConnectionError)) {
                                    ErrorHandler.showErrorPopupFromActivity(curActivity, url, actionFailureMessage, errMsg);
                                }
                            }
                        }
                    });

                    // Adding request to request queue
                    jsonObjReq.setRetryPolicy(new WebApiRetryPolicy());
                    // The retry policy is set before queuing, and the request is tagged with TAG
                    // in the shared queue.
                    RequestQueueManager.getInstance(curContext.getApplicationContext()).addToRequestQueue(jsonObjReq, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    // Reports every runnable as equal in ordering.
                    return 0;
                }

            }
            ).start();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ErrorHandler.showErrorPopupFromActivity(curActivity, url, actionFailureMessage, (ErrorHandler.ErrorDetailType.EXCEPTION.getValue() + e.toString()));
        }

    }

    /**
     * Builds a dialog that cannot be cancelled, with one text field and OK and Cancel buttons.
     * Cancel only closes it, leaving the user on the list.
     */
    private void addNewDescription() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(curContext);
        final AlertDialog dialog;
        final EditText edittext = new EditText(curContext);
        // Padding is in pixels (left 80, top 30, right 80, bottom 80).
        edittext.setPadding(80, 30, 80, 80);

        builder.setTitle("New Description:");
        builder.setView(edittext);
        builder.setCancelable(false);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String newDescription = edittext.getText().toString();
                // The typed text is returned as it stands, even when empty, with id "0" in place
                // of a server id.
                returnResults("0", newDescription);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialog = builder.create();
        dialog.show();
        // AlertDialog creates its buttons only when shown, so recolouring them has to follow
        // show().
        Button btnNeg = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        btnNeg.setTextColor(Color.BLACK);
        Button btnPos = dialog.getButton(Dialog.BUTTON_POSITIVE);
        btnPos.setTextColor(Color.BLACK);
    }

    /**
     * Puts the id under "JobId" and the text under "Job", sets RESULT_OK on the activity and
     * finishes it, which also ends this fragment.
     */
    void returnResults(String id, String job) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("JobId", id);
        returnIntent.putExtra("Job", job);
        curActivity.setResult(Activity.RESULT_OK, returnIntent);
        curActivity.finish();
    }

    /**
     * Rewrites the job text of every provider row whose jobId equals the given id; the id is
     * written back unchanged.
     */
    private void updateJobDescription(String jobId, String job) {
        ContentValues newValues = new ContentValues();
        newValues.put("jobId", jobId);
        newValues.put("job", job);
        String where = "jobId=?";
        String[] whereArgs = {jobId};
        curActivity.getContentResolver().update(DictationJobDescriptionProvider.CONTENT_URI, newValues, where, whereArgs);
    }

    /**
     * Adds one provider row for a server entry whose id was not in the cache.
     */
    private void insertJobDescription(String jobId, String job) {
        ContentValues newValues = new ContentValues();
        newValues.put("jobId", jobId);
        newValues.put("job", job);
        curActivity.getContentResolver().insert(DictationJobDescriptionProvider.CONTENT_URI, newValues);
    }

    /**
     * Removes every provider row with the given jobId; the id is passed as a bound argument, not
     * placed into the where string.
     */
    private void deleteJobDescription(String jobId) {
        String where = "jobId=?";
        String[] whereArgs = {jobId};
        curActivity.getContentResolver().delete(DictationJobDescriptionProvider.CONTENT_URI, where, whereArgs);
    }
}
