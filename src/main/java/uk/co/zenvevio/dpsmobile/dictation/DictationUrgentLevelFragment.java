/*
 * Shows a tappable list of dictation urgency levels, first from a local content-provider cache and
 * then refreshed from the web API. On each resume the cached rows are read into a RecyclerView,
 * then a GET request is queued. Its response is reconciled against the cache by inserting,
 * updating and deleting provider rows, and the list is swapped to the web data. Tapping a row
 * returns its level id and name to the host activity as an OK result and finishes it. The cached
 * list is shared by both loading steps, so it must be filled before the request starts.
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
import uk.co.zenvevio.dpsmobile.data.models.DictationUrgentLevel;
import uk.co.zenvevio.dpsmobile.data.providers.DictationUrgentLevelProvider;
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

public class DictationUrgentLevelFragment extends Fragment {
    /**
     * Binds each urgency level to one row; the list it is given is held by reference, so the
     * adapter shows whichever list the fragment passed at construction.
     */
    public class DictationUrgentLevelAdapter extends RecyclerView.Adapter<DictationUrgentLevelAdapter.MyViewHolder> {
        private ArrayList<DictationUrgentLevel> dictationUrgentLevelList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView descView;
            public LinearLayout linearLayout;

            MyViewHolder(View view) {
                super(view);

                descView = view.findViewById(R.id.descView);
                linearLayout = view.findViewById(R.id.recycle_cell);
            }
        }

        DictationUrgentLevelAdapter(ArrayList<DictationUrgentLevel> dictationUrgentLevelList) {
            this.dictationUrgentLevelList = dictationUrgentLevelList;
        }

        @Override
        public DictationUrgentLevelAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dictation_urgent_level_view, parent, false);

            return new DictationUrgentLevelAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(DictationUrgentLevelAdapter.MyViewHolder holder, final int position) {
            // The position captured here is the one at bind time and is reused by the click
            // listener below.
            holder.descView.setText(dictationUrgentLevelList.get(position).getName());

            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes both the id and the display name of the tapped row back to the caller
                    // through returnResults.
                    returnResults(dictationUrgentLevelList.get(position).getLevelId(),
                            dictationUrgentLevelList.get(position).getName());
                }
            });
        }

        @Override
        public int getItemCount() {
            return dictationUrgentLevelList.size();
        }
    }
    /**
     * Rows read from the content provider on the last resume; the reconcile pass compares the web
     * data against this snapshot, which is not re-read after the provider writes.
     */
    ArrayList<DictationUrgentLevel> UrgentLevelList;
    /** Store webserver retrieved urgent level entries */
    ArrayList<DictationUrgentLevel> UrgentLevelListWeb;

    /** Urgent level RecyclerView */
    private RecyclerView dictation_UrgentLevel_recycler_view;
    /** Retained activity context */
    private Activity curActivity;
    /** Retained runtime context */
    private Context curContext;
    /** Progress dialog */
    ProgressDialog progressDialog;
    /** Adapter listing all available urgent levels */
    private DictationUrgentLevelAdapter recyclerAdapter;
    /**
     * Inline spinner used when cached rows are already visible, instead of the blocking progress
     * dialog.
     */
    private ProgressBar loadingWheel;
    private static final String TAG =  DictationUrgentLevelFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result =  inflater.inflate(R.layout.fragment_dictation_urgent_level, container, false);

        dictation_UrgentLevel_recycler_view = result.findViewById(R.id.dictation_urgent_level_recycler_view);
        loadingWheel = result.findViewById(R.id.loadingWheel);
        // Kept for the async callbacks and provider calls, which run after onCreateView has
        // returned.
        curActivity = getActivity();
        curContext = getContext();

        ImageButton backButton = result.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button simply delegates to the activity's normal back handling, so no
                // result is set.
                curActivity.onBackPressed();
            }
        });

        return result;
    }

    @Override
    public void onResume() {
        Log.d("DEBUG","onResume of DictateActivityFragment");
        super.onResume();
        // Order matters: loadUrgentLevel reads UrgentLevelList.size(), which is only non-null
        // after loadUrgentLevelRecyclerView has run.
        loadUrgentLevelRecyclerView();
        loadUrgentLevel();
    }

    /**
     * Rebuilds UrgentLevelList from every provider row and installs a fresh adapter and layout
     * manager, so calling it again discards the previous adapter.
     */
    public void loadUrgentLevelRecyclerView() {
        UrgentLevelList = new ArrayList<>();
        //fetch saved urgent levels for Recycler view
        String selection = null;
        String[] selectionArgs = null;
        // A null selection and null sort order ask for all rows in the provider's default order.
        Cursor itemCursor = curActivity.getContentResolver().query(DictationUrgentLevelProvider.CONTENT_URI,
                new String[] {"levelId",
                        "name"
                },
                selection,
                selectionArgs,
                null);
        // A null cursor or zero rows leaves UrgentLevelList empty, which later makes
        // loadUrgentLevel show the blocking dialog.
        if (itemCursor != null) {
            if (itemCursor.getCount() > 0) {
                int levelIdColumnIndex = itemCursor.getColumnIndex("levelId");
                int nameColumnIndex = itemCursor.getColumnIndex("name");

                String levelId, name;

                for (int i = 0; i < itemCursor.getCount(); i++) {
                    itemCursor.moveToPosition(i);

                    levelId = itemCursor.getString(levelIdColumnIndex);
                    name = itemCursor.getString(nameColumnIndex);

                    DictationUrgentLevel dictationUrgentLevelItem = new DictationUrgentLevel();
                    dictationUrgentLevelItem.setName(name);
                    dictationUrgentLevelItem.setLevelId(levelId);

                    UrgentLevelList.add(dictationUrgentLevelItem);
                }
            }
            itemCursor.close();
        }

        recyclerAdapter = new DictationUrgentLevelAdapter(UrgentLevelList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(curActivity,
                LinearLayoutManager.VERTICAL, false);
        dictation_UrgentLevel_recycler_view.setLayoutManager(layoutManager);
        dictation_UrgentLevel_recycler_view.setAdapter(recyclerAdapter);
    }



    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the non-cancelable dialog from staying up after the fragment
        // leaves the screen; it is recreated or reshown on the next resume.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches the level list from the web API on a WebAPIRequest and reconciles it with the cache;
     * progress UI depends on whether any cached rows exist.
     */
    private void loadUrgentLevel() {
        // With cached rows, the user can still pick one while the refresh runs, so only the wheel
        // is shown; with none, a non-cancelable dialog blocks the screen until a response or error
        // arrives.
        if (UrgentLevelList.size() > 0) {
            loadingWheel.setVisibility(View.VISIBLE);
        } else {
            loadingWheel.setVisibility(View.INVISIBLE);
            //show progress dialog
            if (progressDialog == null) {
                //init progress dialog if null
                progressDialog = new ProgressDialog(curActivity);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.setMessage(getString(R.string.searching_urgent_level));
            progressDialog.show();
        }
        // The endpoint is the signed-in user's base URL with the urgent-level path appended.
        String url = UserInfoManager.getInstance(curActivity.getApplicationContext()).getUser().getWebAPIBaseURL() + WebAPIConstants.GET_URGENT_LEVEL_URL;
        // Resolved now, while the fragment is attached, because getString needs a context and the
        // callbacks may run later.
        final String actionFailureMessage = getString(R.string.load_urgent_level_failed);

        try {
            // Only the queueing of the Volley request happens in the runnable; both listeners
            // below are where the fragment's state is changed.
            WebAPIRequest t = new WebAPIRequest(curActivity.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    WebApiJsonObjectRequest jsObjRequest = new WebApiJsonObjectRequest(Request.Method.GET,
                            url, null,
                            curActivity.getApplicationContext(), TAG,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // The response can arrive after the fragment is detached;
                                    // getActivity() is then null and the UI work and getString
                                    // calls are skipped.
                                    if (getActivity() != null) {

                                        Log.d(TAG, response.toString());

                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        // A fresh list per response, so a second refresh does not
                                        // append to the first one's entries.
                                        UrgentLevelListWeb = new ArrayList<>();

                                        try {
                                            SpitfireWAResponse spitfireWAResponse = new SpitfireWAResponse<JSONArray>(
                                                    url, response, curContext, actionFailureMessage);

                                            // When isSuccess() is false, nothing in the list or
                                            // provider is changed.
                                            if (spitfireWAResponse.isSuccess()) {
                                                JSONArray arr = (JSONArray)spitfireWAResponse.getJson();
                                                // For an empty array, the toast is shown, and the
                                                // adapter below is still swapped to the empty list;
                                                // no provider rows are deleted, because the delete
                                                // pass only runs in this branch.
                                                if (arr != null && arr.length() > 0) {
                                                    for (int i = 0; i < arr.length(); i++) {
                                                        JSONObject levelItem = arr.getJSONObject(i);
                                                        // A missing key makes getString throw JSONException,
                                                        // which skips the remaining items and the list swap;
                                                        // provider writes already made stay.
                                                        String levelId = levelItem.getString(WebAPIConstants.DICTATION_DATA_LIST_KEY);
                                                        String name = levelItem.getString(WebAPIConstants.DICTATION_DATA_LIST_VALUE);

                                                        DictationUrgentLevel newUrgentLevel = new DictationUrgentLevel();
                                                        newUrgentLevel.setLevelId(levelId);
                                                        newUrgentLevel.setName(name);
                                                        UrgentLevelListWeb.add(newUrgentLevel);

                                                        //If found in local storage update entry or create new local storage entry
                                                        boolean bFound = false;
                                                        // Example: cache {A:"Low", B:"High"} and web
                                                        // {A:"Lowest", C:"Medium"} give an update for A, an
                                                        // insert for C, then a delete for B, and the screen
                                                        // shows A "Lowest" and C "Medium".
                                                        for (int j = 0; j < UrgentLevelList.size(); j++) {
                                                            if (UrgentLevelList.get(j).getLevelId().equals(levelId)) {
                                                                //assume webserver has most up to date entry
                                                                if (!UrgentLevelList.get(j).getName().equals(name)) {
                                                                    // Names are compared exactly, so an update is only
                                                                    // written when the text differs.
                                                                    updateUrgentLevel(levelId, name);
                                                                }
                                                                bFound = true;
                                                                break;
                                                            }
                                                        }
                                                        // A level id absent from the cache is added as a new
                                                        // provider row.
                                                        if (!bFound) {
                                                            insertUrgentLevel(levelId, name);
                                                        }
                                                    }

                                                    //remove local storage entries no longer defined on webserver
                                                    for (int i = 0; i < UrgentLevelList.size(); i++) {
                                                        // The second pass checks each cached id against the
                                                        // full web list, so it must run after the first loop
                                                        // has collected every web entry.
                                                        boolean bFound = false;

                                                        for (int j = 0; j < UrgentLevelListWeb.size(); j++) {
                                                            if (UrgentLevelList.get(i).getLevelId().equals(UrgentLevelListWeb.get(j).getLevelId())) {
                                                                bFound = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!bFound) {
                                                            //delete local storage entry
                                                            deleteUrgentLevel(UrgentLevelList.get(i).getLevelId());
                                                        }
                                                    }
                                                } else {
                                                    // The toast uses curContext because the anonymous
                                                    // listener has no context of its own.
                                                    Toast.makeText(curContext, getString(R.string.no_urgent_level),
                                                            Toast.LENGTH_LONG).show();
                                                }

                                                // A failed response leaves the cached rows on screen.
                                                recyclerAdapter = new DictationUrgentLevelAdapter(UrgentLevelListWeb);
                                                // notifyDataSetChanged on a newly set adapter
                                                // redraws the list from UrgentLevelListWeb.
                                                dictation_UrgentLevel_recycler_view.setAdapter(recyclerAdapter);
                                                recyclerAdapter.notifyDataSetChanged();
                                            }

                                            // Hidden after any parsed response, whether or not
                                            // isSuccess() was true.
                                            loadingWheel.setVisibility(View.INVISIBLE);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            ErrorHandler.showErrorPopupFromActivity(curActivity,
                                                    url, actionFailureMessage, ErrorHandler.ErrorDetailType.JSON_EXCEPTION.getValue() +
                                                            e.toString());
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Same detached-fragment guard as the success path.
                                    if (getActivity() != null) {
                                        ErrorParser.ErrorMessage errorMsg = ErrorParser.parse(curContext, error);
                                        Log.d(TAG, errorMsg.getSummary());
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        loadingWheel.setVisibility(View.INVISIBLE);
                                        // Timeouts and missing connectivity are only logged; the
                                        // spinners are hidden and the cached rows stay on screen
                                        // without a popup.
                                        if (!(error instanceof TimeoutError) && !(error instanceof NoConnectionError)) {
                                            //handle all other errors
                                            ErrorHandler.showErrorPopupFromActivity(curActivity,
                                                    url, actionFailureMessage, errorMsg);
                                        }
                                    }
                                }
                            });
                    // The retry behaviour comes from WebApiRetryPolicy rather than Volley's
                    // default.
                    jsObjRequest.setRetryPolicy(new WebApiRetryPolicy());
                    // Access the RequestQueue through your singleton class.
                    RequestQueueManager.getInstance(curContext.getApplicationContext()).
                            addToRequestQueue(jsObjRequest, TAG);
                }

                // This runnable reports itself equal to any object it is compared with.
                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            t.start();
        } catch (IOException e) {
            // An IOException from creating or starting the WebAPIRequest is shown as an error
            // popup, with the exception text attached.
            Log.d(TAG, e.getMessage());
            ErrorHandler.showErrorPopupFromActivity(curActivity,
                    url, actionFailureMessage, ErrorHandler.ErrorDetailType.EXCEPTION.getValue() +
                            e.toString());
        }
    }

    /**
     * Sets an OK result carrying the "UrgentLevelId" and "Name" extras, then finishes the host
     * activity, so the caller must read those exact keys.
     */
    void returnResults(String urgentLevelId, String urgentLevelName) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("UrgentLevelId", urgentLevelId);
        resultIntent.putExtra("Name", urgentLevelName);
        curActivity.setResult(Activity.RESULT_OK, resultIntent);
        curActivity.finish();
    }

    /**
     * Rewrites the name for every provider row whose levelId matches; levelId is written
     * unchanged.
     */
    private void updateUrgentLevel(String urgentLevelId, String name){
        ContentValues updateValues = new ContentValues();
        updateValues.put("levelId", urgentLevelId);
        updateValues.put("name", name);
        String selection = "levelId=?";
        String[] selectionArgs = { urgentLevelId };
        curActivity.getContentResolver().update(DictationUrgentLevelProvider.CONTENT_URI,
                updateValues,
                selection,
                selectionArgs);
    }

    /**
     * Adds one provider row; duplicates are not checked here, so callers insert only ids missing
     * from the cache.
     */
    private void insertUrgentLevel(String urgentLevelId, String urgentLevelName) {
        ContentValues values = new ContentValues();
        values.put("levelId", urgentLevelId);
        values.put("name", urgentLevelName);

        curActivity.getContentResolver().insert(DictationUrgentLevelProvider.CONTENT_URI, values);
    }

    /**
     * Removes every provider row with this levelId.
     */
    private void deleteUrgentLevel(String urgentLevelId) {
        String selection = "levelId=?";
        String[] selectionArgs = { urgentLevelId };
        curActivity.getContentResolver().delete(DictationUrgentLevelProvider.CONTENT_URI, selection, selectionArgs);
    }
}
