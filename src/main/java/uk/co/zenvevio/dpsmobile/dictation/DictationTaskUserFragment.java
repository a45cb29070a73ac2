/*
 * Shows a list of task users to pick from, filled first from rows cached through
 * DictationTaskUserProvider and then from the web API, and hands the tapped user back to the
 * calling activity. Each onResume rebuilds the list from the provider, then sends a GET to the
 * active-user endpoint. A successful reply is compared with that cached snapshot, so the provider
 * gains new users, renamed users are updated and users missing from the reply are deleted. The web
 * list then replaces the cached one on screen. The activity and context are captured in
 * onCreateView and reused by every later step and network callback.
 */
package uk.co.zenvevio.dpsmobile.dictation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.models.DictationTaskUser;
import uk.co.zenvevio.dpsmobile.data.providers.DictationTaskUserProvider;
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

public class DictationTaskUserFragment extends Fragment {

    private static final String TAG = DictationTaskUserFragment.class.getSimpleName();

    private Activity curActivity;
    private Context curContext;

    /**
     * Snapshot of the provider rows read by the latest loadDictationJobRecyclerView. The sync
     * compares web data against it, and it is not refreshed when the sync writes to the provider.
     */
    ArrayList<DictationTaskUser> TaskUserList;
    /**
     * Users parsed from the latest reply. It is rebuilt for each response and shown once the sync
     * finishes.
     */
    ArrayList<DictationTaskUser> TaskUserListWeb;
    private RecyclerView dictation_task_user_recycler_view;
    private DictationTaskUserAdapter recyclerAdapter;

    /**
     * Blocking dialog, used only when no cached rows exist. It is created once and reused on later
     * resumes.
     */
    ProgressDialog progressDialog;
    /**
     * Lighter indicator used instead of the dialog when cached rows are already on screen.
     */
    private ProgressBar loadingWheel;

    public DictationTaskUserFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dictation_task_user, container, false);

        dictation_task_user_recycler_view = rootView.findViewById(R.id.dictation_task_user_recycler_view);
        loadingWheel = rootView.findViewById(R.id.loadingWheel);

        // Stored in fields because the click listeners and network callbacks run later and use
        // them. onResume runs after onCreateView, so they are set before any load starts.
        curActivity = getActivity();
        curContext = getContext();

        ImageButton back_button = rootView.findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves through normal back handling without calling setResult, unlike a row tap.
                curActivity.onBackPressed();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        Log.d("DEBUG", "onResume of DictateActivityFragment");
        super.onResume();
        // Order matters here. loadTaskUsers reads TaskUserList, which loadDictationJobRecyclerView
        // creates, and the sync compares against it. Running both on every resume refreshes the
        // cache and the list each time the screen returns.
        loadDictationJobRecyclerView();
        loadTaskUsers();
    }

    /**
     * Binds each DictationTaskUser to a row that shows its name. The adapter keeps the list it is
     * given, so the fragment changes the displayed list by building a new adapter.
     */
    public class DictationTaskUserAdapter extends RecyclerView.Adapter<DictationTaskUserAdapter.MyViewHolder> {

        private ArrayList<DictationTaskUser> dictationTaskUserList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView descView;
            public LinearLayout linearLayout;

            MyViewHolder(View view) {
                super(view);
                descView = view.findViewById(R.id.descView);
                // The whole cell is the click target, not just the text.
                linearLayout = view.findViewById(R.id.recycle_cell);
            }
        }

        DictationTaskUserAdapter(ArrayList<DictationTaskUser> dictationTaskUserList) {
            this.dictationTaskUserList = dictationTaskUserList;
        }

        @NonNull
        @Override
        public DictationTaskUserAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dictation_task_user_view, parent, false);
            return new DictationTaskUserAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final DictationTaskUserAdapter.MyViewHolder holder, final int position) {
            holder.descView.setText(dictationTaskUserList.get(position).getName());

            // A tap ends the selection with that row's id and name, read from the adapter's own
            // list at the position given at bind time.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnResults(dictationTaskUserList.get(position).getTaskUserId(),
                            dictationTaskUserList.get(position).getName());
                }
            });
        }

        @Override
        public int getItemCount() {
            return dictationTaskUserList.size();
        }
    }

    /**
     * Rebuilds TaskUserList from every provider row (userId and name columns, with no filter or
     * sort) and installs a fresh adapter and layout manager. A null cursor or zero rows leaves an
     * empty list on screen.
     */
    public void loadDictationJobRecyclerView() {

        //initialise dropdown list
        this.TaskUserList = new ArrayList<>();

        //If there is DB data already, populate here
        Cursor c = curActivity.getContentResolver().query(DictationTaskUserProvider.CONTENT_URI,
                new String[] {"userId",
                        "name"},
                null,
                null,
                null);

        if (c != null && c.getCount() > 0) {

            int taskUserColumnIndex = c.getColumnIndex("userId");
            int taskUserNameIndex = c.getColumnIndex("name");

            // Rows are read by absolute position, so cursor order becomes display order.
            for (int i=0; i < c.getCount(); i++ ) {
                c.moveToPosition(i);
                String taskUserId = c.getString(taskUserColumnIndex);
                String taskUserName = c.getString(taskUserNameIndex);
                DictationTaskUser dictationTaskUser = new DictationTaskUser();
                dictationTaskUser.setName(taskUserName);
                dictationTaskUser.setTaskUserId(taskUserId);
                TaskUserList.add(dictationTaskUser);
            }
        }
        // Closed whether or not rows were read; a null cursor needs no close.
        if (c != null) c.close();

        recyclerAdapter = new DictationTaskUserAdapter(TaskUserList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(curActivity, RecyclerView.VERTICAL, false);
        dictation_task_user_recycler_view.setLayoutManager(layoutManager);
        dictation_task_user_recycler_view.setAdapter(recyclerAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog cannot be cancelled by the user, so it is dismissed here when the fragment
        // leaves the foreground. The next resume shows it again if there are still no cached rows.
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * Picks the indicator by whether cached rows exist. With rows, the list stays usable and only
     * the wheel spins. With none, a non-cancelable dialog blocks the screen until the reply or
     * error handler dismisses it. The request is built inside a WebAPIRunnable and added to the
     * shared Volley queue under TAG.
     */
    private void loadTaskUsers() {

        if (TaskUserList.size() > 0) {
            loadingWheel.setVisibility(View.VISIBLE);
        } else {
            loadingWheel.setVisibility(View.INVISIBLE);

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(curActivity);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.setMessage(getString(R.string.searching_task_user));
            progressDialog.show();
        }

        // The URL is the signed-in user's base web API address plus the active-user path.
        final String url = UserInfoManager.getInstance(curActivity.getApplicationContext())
                .getUser().getWebAPIBaseURL() +
                WebAPIConstants.GET_ACTIVE_USER_URL;

        // Resolved up front so the success, parse-error, network-error and IOException paths all
        // report the same message.
        final String actionFailureMessage = getString(R.string.load_task_user_failed);
        try {
            WebAPIRequest webAPIRequest = new WebAPIRequest(curActivity.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    WebApiJsonObjectRequest request = new WebApiJsonObjectRequest(Request.Method.GET, url,
                            null,
                            curActivity.getApplicationContext(),
                            TAG,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {

                                    // The response may arrive after this fragment has left its
                                    // activity; in that case nothing is touched.
                                    if (getActivity() != null) {

                                        Log.d(TAG, response.toString());

                                        if (progressDialog != null) progressDialog.dismiss();
                                        // Created fresh for each reply, so repeated resumes never
                                        // add to an older web list.
                                        TaskUserListWeb = new ArrayList<>();

                                        try {
                                            //Create Spitfire WA Response
                                            // Used to see if general API connection success
                                            SpitfireWAResponse spitfireWAResponse =
                                                    new SpitfireWAResponse<>(url,
                                                            response,
                                                            curContext,
                                                            actionFailureMessage);

                                            //seems okay, carry on...
                                            if (spitfireWAResponse.isSuccess()) {

                                                //cast returned object to an array
                                                JSONArray taskUserJSONArray = (JSONArray) spitfireWAResponse.getJson();
                                                //if the list returned okay, rebuild the dropdown list from the data retrieved
                                                if (taskUserJSONArray != null && taskUserJSONArray.length() > 0) {

                                                    // Each record is merged into the provider against
                                                    // the snapshot. Example: with snapshot
                                                    // [{1,A},{2,B}], web record {2,X} matches at k=1 and
                                                    // updates the name, while {3,C} matches nothing and
                                                    // is inserted when k reaches size-1. A record
                                                    // missing either key throws JSONException, which
                                                    // stops the sync partway and keeps the writes
                                                    // already made.
                                                    for (int i = 0; i < taskUserJSONArray.length(); i++) {

                                                        //get the object at the current array index then read in a record
                                                        JSONObject taskUserObj = taskUserJSONArray.getJSONObject(i);
                                                        String userId = taskUserObj.getString(WebAPIConstants.DICTATION_DATA_LIST_KEY);
                                                        String userName = taskUserObj.getString(WebAPIConstants.DICTATION_DATA_LIST_VALUE);

                                                        DictationTaskUser dictationTaskUser = new DictationTaskUser();
                                                        dictationTaskUser.setTaskUserId(userId);
                                                        dictationTaskUser.setName(userName);

                                                        TaskUserListWeb.add(dictationTaskUser);

                                                        //No local records yet, so every web record is new
                                                        if (TaskUserList.isEmpty()) {
                                                            // An empty snapshot makes the loop below run zero
                                                            // times, so this is the only insert path in that
                                                            // case.
                                                            insertTaskUser(userId, userName);
                                                        }

                                                        //Create internal DB of task users
                                                        for (int k=0; k < TaskUserList.size(); k++) {
                                                            //if key on returned web array position and k position match, handle accordingly
                                                            if (TaskUserList.get(k).getTaskUserId().equals(userId)) {
                                                                //if name strings match end routine.
                                                                if (TaskUserList.get(k).getName().equals(userName)) {
                                                                    // Same id and same name needs no write. Breaking
                                                                    // also keeps the insert branch from firing when k
                                                                    // reaches the last index.
                                                                    break;
                                                                //...else Update name data from web response on these key(id) values
                                                                } else {
                                                                    // The id matched but the name differs, so the
                                                                    // provider row takes the web name.
                                                                    updateTaskUser(userId, userName);
                                                                    break;
                                                                }
                                                            } else if (k == TaskUserList.size() - 1) {
                                                                //...else (no local id matches)
                                                                //Insert as new record
                                                                insertTaskUser(userId, userName);
                                                            }
                                                        }
                                                    }
                                                    //iterate through local data and delete records that no longer exist in the web data
                                                    for (int i=0; i < TaskUserList.size(); i++) {
                                                        // For each snapshot row, the scan reaches the last
                                                        // web entry without a match only when the id is gone
                                                        // from the reply. Example: snapshot {4,D} against
                                                        // web [{1,A},{3,C}] fails at j=0 and again at j=1 ==
                                                        // size-1, so row 4 is deleted. This pass runs only
                                                        // when the reply holds records, so an empty reply
                                                        // deletes nothing.
                                                        for (int j=0; j < TaskUserListWeb.size(); j++) {
                                                            //if local key doesn't exist in web data retrieved the remove from database
                                                            if (TaskUserList.get(i).getTaskUserId().equals(TaskUserListWeb.get(j).getTaskUserId()))
                                                            {
                                                                break;
                                                            } else if (j == TaskUserListWeb.size() - 1 ) {
                                                                deleteTaskUser(TaskUserList.get(i).getTaskUserId());
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // An empty or missing array leaves the provider rows
                                                    // untouched. Because TaskUserListWeb is then empty,
                                                    // the list on screen is still cleared below.
                                                    Log.d(TAG, "Data is null: " + response);
                                                    //List is empty, display Toast to tell user this
                                                    Toast.makeText(curContext, getString(R.string.no_task_user),
                                                            Toast.LENGTH_LONG).show();
                                                }
                                                // After a success the list shown is the web list. A
                                                // failed response leaves the cached rows on screen.
                                                recyclerAdapter = new DictationTaskUserAdapter(TaskUserListWeb);
                                                dictation_task_user_recycler_view.setAdapter(recyclerAdapter);
                                                recyclerAdapter.notifyDataSetChanged();
                                            }
                                            // Hidden whether or not the reply reported success.
                                            loadingWheel.setVisibility(View.INVISIBLE);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // Reports the exception text under the shared failure
                                            // message. Provider writes already made for earlier
                                            // records stay in place.
                                            ErrorHandler.showErrorPopupFromActivity(curActivity,
                                                    url,
                                                    actionFailureMessage,
                                                    ErrorHandler.ErrorDetailType.JSON_EXCEPTION.getValue() + e.toString());
                                        }
                                    }
                                }
                            },

                            new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Same guard as the success path: a detached fragment ignores
                                    // the error.
                                    if (getActivity() != null) {
                                        ErrorParser.ErrorMessage errorMsg = ErrorParser.parse(curContext, error);
                                        Log.d(TAG, errorMsg.getSummary());

                                        if (progressDialog != null) progressDialog.dismiss();
                                        loadingWheel.setVisibility(View.INVISIBLE);

                                        // Timeouts and lost connections end quietly: the
                                        // indicators are cleared and any cached list stays usable.
                                        // Other errors get a popup with the parsed detail.
                                        if (!(error instanceof TimeoutError) && !(error instanceof NoConnectionError)) {
                                            ErrorHandler.showErrorPopupFromActivity(curActivity,
                                                    url,
                                                    actionFailureMessage,
                                                    errorMsg);
                                        }
                                    }
                                }
                            }
                    );

                    // Retry timing comes from WebApiRetryPolicy. The TAG groups this request on
                    // the shared application-level queue.
                    request.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(curContext.getApplicationContext()).addToRequestQueue(request, TAG);
                }
                // Reports equality with any other object.
                @Override
                public int compareTo(Object another) { return 0; }
            });
            // Nothing is queued until start runs the runnable. An IOException from creating or
            // starting the WebAPIRequest dismisses the dialog and shows an error popup.
            webAPIRequest.start();
        } catch (IOException e) {
            if (progressDialog != null) progressDialog.dismiss();
            Log.d(TAG, e.getMessage());
            ErrorHandler.showErrorPopupFromActivity(curActivity, url, actionFailureMessage,
                    ErrorHandler.ErrorDetailType.EXCEPTION.getValue() + e.toString());
        }
    }

    /**
     * Returns the pick in the extras TaskUserId and Name with RESULT_OK, then finishes the host
     * activity, so a single tap closes the screen.
     */
    void returnResults(String id, String name){
        Intent intent = new Intent();
        intent.putExtra("TaskUserId", id);
        intent.putExtra("Name", name);
        curActivity.setResult(Activity.RESULT_OK,intent);
        curActivity.finish();
    }

    /**
     * Rewrites the row whose userId equals taskUserId. userId is written back with its own value,
     * so only the name changes. The id is bound through selectionArgs to the ? placeholder rather
     * than placed into the selection text.
     */
    private void updateTaskUser(String taskUserId, String userName) {

        ContentValues values = new ContentValues();
        // going to update 'name' column
        values.put("userId", taskUserId);
        values.put("name", userName);

        String selection = "userId=?";

        String[] selectionArgs = {taskUserId};

        curActivity.getContentResolver().update(DictationTaskUserProvider.CONTENT_URI, values, selection, selectionArgs);
    }

    /**
     * Adds one row without checking for an existing id. The caller's comparison with the snapshot
     * decides when an insert is needed.
     */
    private void insertTaskUser(String taskUserId, String userName) {

        ContentValues values = new ContentValues();
        values.put("userId", taskUserId);
        values.put("name", userName);

        curActivity.getContentResolver().insert(DictationTaskUserProvider.CONTENT_URI, values);
    }

    /**
     * Removes every row with that userId, with the id bound through the ? placeholder.
     */
    private void deleteTaskUser(String taskUserId) {

        String selection = "userId=?";
        String[] selectionArgs = {taskUserId};

        curActivity.getContentResolver().delete(DictationTaskUserProvider.CONTENT_URI, selection, selectionArgs);
    }
}
