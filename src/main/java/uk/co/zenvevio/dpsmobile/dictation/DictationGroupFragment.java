/*
 * Lets the user pick a dictation group: it first lists the groups cached in a content provider,
 * then asks the web API for this user's groups, brings the cache in line with the reply and shows
 * the server list instead. onResume fills GroupList from the cache before loadGroups runs, because
 * loadGroups picks its progress indicator from that list's size and compares the reply against it.
 * Tapping a row hands the group's id, name and type back to the host activity as a RESULT_OK
 * intent and finishes that activity.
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
import uk.co.zenvevio.dpsmobile.data.models.DictationGroup;
import uk.co.zenvevio.dpsmobile.data.providers.DictationGroupProvider;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.SpitfireWAResponse;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiJsonObjectRequest;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiRetryPolicy;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class DictationGroupFragment extends Fragment {

    private static final String TAG = DictationGroupFragment.class.getSimpleName();

    /**
     * Set in onCreateView and kept so that click listeners and network callbacks, which run after
     * that method returns, can still reach the context and activity.
     */
    private Context curContext;
    private Activity curActivity;
    private RecyclerView dictation_group_recycler_view;
    /**
     * Groups read from the content provider on the latest resume; this is the baseline the server
     * reply is compared with when deciding what to insert, update or delete.
     */
    ArrayList<DictationGroup> GroupList;
    /**
     * Groups parsed from the latest successful server reply; after a success it replaces the
     * cached list as the adapter's data.
     */
    ArrayList<DictationGroup> GroupListWeb;
    private DictationGroupAdapter recyclerAdapter;
    /**
     * Created once and reused on later resumes; it is shown only when the cache is empty and is
     * dismissed on pause or when any reply arrives.
     */
    ProgressDialog progressDialog;
    /**
     * Small inline indicator used instead of the dialog when cached rows are already on screen, so
     * the list stays usable while the refresh runs.
     */
    private ProgressBar loadingWheel;

    public DictationGroupFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dictation_group, container, false);
        dictation_group_recycler_view = view.findViewById(R.id.dictation_group_recycler_view);
        loadingWheel = view.findViewById(R.id.loadingWheel);

        curActivity = getActivity();
        curContext = getContext();

        ImageButton imageButton = view.findViewById(R.id.back_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curActivity.onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Must run before loadGroups, which reads GroupList's size and diffs the server reply
        // against it; reversing the order would use the previous resume's list, or null on first
        // resume.
        loadDictationGroupRecyclerView();

        loadGroups();


    }

    /**
     * Rebuilds GroupList from the provider's groupId, name and type columns and installs a fresh
     * adapter over it. A null or empty cursor leaves the list empty, so nothing is shown and
     * loadGroups falls back to the blocking dialog.
     */
    public void loadDictationGroupRecyclerView() {
        GroupList = new ArrayList<>();

        Cursor cursor = curActivity.getContentResolver().query(DictationGroupProvider.CONTENT_URI, new String[]{
                "groupId",
                "name",
                "type"
        }, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            int idIndex = cursor.getColumnIndex("groupId");
            int nameIndex = cursor.getColumnIndex("name");
            int typeIndex = cursor.getColumnIndex("type");
            // Walks rows by absolute position; each row becomes one DictationGroup in cursor
            // order.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                String groupId = cursor.getString(idIndex);
                String name = cursor.getString(nameIndex);
                String type = cursor.getString(typeIndex);

                DictationGroup group = new DictationGroup();
                group.setGroupId(groupId);
                group.setName(name);
                group.setType(type);

                GroupList.add(group);
            }
        } else {
            Log.d(TAG, "Nothing in the SQLite DB");
        }
        // Closed on both branches so an empty cursor is released too.
        if (cursor != null) {
            cursor.close();
        }

        // A new adapter is made on every resume because the adapter keeps a reference to the list
        // it was given rather than watching the field.
        recyclerAdapter = new DictationGroupAdapter(GroupList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(curActivity, RecyclerView.VERTICAL, false);
        dictation_group_recycler_view.setLayoutManager(layoutManager);

        dictation_group_recycler_view.setAdapter(recyclerAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the non-cancelable dialog from staying up once the fragment is no
        // longer in the foreground.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void loadGroups() {
        // With cached rows the user can already choose, so only the inline wheel spins; with none
        // there is nothing to pick, so a dialog the user cannot cancel blocks the screen until a
        // reply or a pause.
        if (GroupList.size() > 0) {
            loadingWheel.setVisibility(View.VISIBLE);
        } else {
            loadingWheel.setVisibility(View.INVISIBLE);
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(curActivity);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.setMessage(getString(R.string.searching_group));
            progressDialog.show();
        }

        User curUser = UserInfoManager.getInstance(curActivity.getApplicationContext()).getUser();

        DictationUser dictationUser = DictationUserInfoManager.getInstance(curActivity.getApplicationContext()).getUser();

        String baseURLStr = curUser.getWebAPIBaseURL();
        // Built as base URL, group path, then a single query parameter carrying the dictation
        // user's id; for user id 42 the string ends in "=42".
        final String url = baseURLStr + WebAPIConstants.GET_GROUP_URL + "?" +
                WebAPIConstants.GET_GROUP_USER_ID + "=" +
                dictationUser.getUserId();

        final String actionFailureMessage = getString(R.string.load_group_failed);

        WebAPIRequest webAPIRequest;
        try {
            // run() builds the Volley GET request and adds it to the shared queue; the two
            // listeners below handle the reply on success and on error.
            webAPIRequest = new WebAPIRequest(curActivity.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    Log.d(TAG, url);

                    WebApiJsonObjectRequest webApiJsonObjectRequest = new WebApiJsonObjectRequest
                            (Request.Method.GET, url, null, curActivity.getApplicationContext(), TAG, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // A null activity means the fragment has been detached, so the
                                    // reply is dropped without touching the views or the cache.
                                    if (getActivity() != null) {
                                        Log.d(TAG, response.toString());

                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }

                                        GroupListWeb = new ArrayList<>();

                                        try {
                                            SpitfireWAResponse<JSONArray> webAPIResultParser =
                                                    new SpitfireWAResponse<JSONArray>(url, response, curContext, actionFailureMessage);
                                            // When the parser reports failure nothing is synced
                                            // and the cached list stays on screen; only the wheel
                                            // is hidden below.
                                            if (webAPIResultParser.isSuccess()) {
                                                JSONArray data = webAPIResultParser.getJson();
                                                // An empty or missing array skips both sync passes,
                                                // so no cached row is deleted on an empty reply.
                                                if (data != null && data.length() > 0) {
                                                    for (int i = 0; i < data.length(); i++) {
                                                        JSONObject curObj = data.getJSONObject(i);

                                                        // getString throws JSONException on a missing key,
                                                        // jumping to the catch below; rows already processed
                                                        // keep their provider changes.
                                                        String groupId = curObj.getString(WebAPIConstants.GET_GROUP_GROUP_ID);
                                                        String name = curObj.getString(WebAPIConstants.GET_GROUP_GROUP_NAME);
                                                        String type = curObj.getString(WebAPIConstants.GET_GROUP_GROUP_TYPE);

                                                        DictationGroup group = new DictationGroup();
                                                        group.setGroupId(groupId);
                                                        group.setName(name);
                                                        group.setType(type);

                                                        GroupListWeb.add(group);

                                                        // Linear search of the cached list by groupId; a
                                                        // match stops the search, and a row is rewritten
                                                        // only if its name or type differs.
                                                        boolean Exist = false;
                                                        for (int j = 0; j < GroupList.size(); j++) {
                                                            if (GroupList.get(j).getGroupId().equals(groupId)) {
                                                                Exist = true;
                                                                if (!GroupList.get(j).getName().equals(name) || !GroupList.get(j).getType().equals(type)) {
                                                                    updateGroup(groupId, name, type);
                                                                }
                                                                break;
                                                            }
                                                        }
                                                        if (!Exist) {
                                                            insertGroup(groupId, name, type);
                                                        }
                                                    }

                                                    // Removes cached groups the server no longer
                                                    // returns. Example: cache {A, B}, reply {A', C}
                                                    // where A' renames A: the first pass updates A and
                                                    // inserts C, this pass deletes B.
                                                    for (int i = 0; i < GroupList.size(); i++) {
                                                        boolean Exist = false;
                                                        for (int j = 0; j < GroupListWeb.size(); j++) {
                                                            if (GroupList.get(i).getGroupId().equals(GroupListWeb.get(j).getGroupId())) {
                                                                Exist = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!Exist) {
                                                            deleteGroup(GroupList.get(i).getGroupId());
                                                        }
                                                    }
                                                } else {
                                                    Log.d(TAG, "Data is null: " + response);
                                                    Toast.makeText(curContext, getString(R.string.no_group), Toast.LENGTH_LONG).show();
                                                }
                                                // Swaps to the server list. After an empty reply the
                                                // screen shows no groups, even though the cache is
                                                // left intact; a failed one leaves the cached rows.
                                                recyclerAdapter = new DictationGroupAdapter(GroupListWeb);
                                                dictation_group_recycler_view.setAdapter(recyclerAdapter);
                                                recyclerAdapter.notifyDataSetChanged();
                                            }

                                            // Hidden on both success and parser failure so the
                                            // spinner never outlives the reply.
                                            loadingWheel.setVisibility(View.INVISIBLE);

                                        } catch (JSONException e) {
                                            // Reached on a malformed element; the adapter is not
                                            // swapped, so the cached list remains visible while an
                                            // error popup is shown.
                                            e.printStackTrace();
                                            loadingWheel.setVisibility(View.INVISIBLE);
                                            ErrorHandler.showErrorPopupFromActivity(curActivity,
                                                    url,
                                                    actionFailureMessage,
                                                    ErrorHandler.ErrorDetailType.JSON_EXCEPTION.getValue() + e.toString());
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (getActivity() != null) {
                                        // Parsed before the branch so the summary is logged even
                                        // for errors that raise no popup.
                                        ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(curContext, error);
                                        Log.d(TAG, errorMessage.getSummary());
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        loadingWheel.setVisibility(View.INVISIBLE);
                                        // Timeouts and lost connections raise no popup, leaving
                                        // the cached list on screen; every other Volley error
                                        // shows the error popup with the parsed message.
                                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                        } else {
                                            ErrorHandler.showErrorPopupFromActivity(curActivity,
                                                    url, actionFailureMessage, errorMessage);
                                        }
                                    }

                                }
                            });

                    webApiJsonObjectRequest.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(curContext.getApplicationContext()).addToRequestQueue(webApiJsonObjectRequest, TAG);

                }

                @Override
                public int compareTo(Object o) {
                    // Reports this runnable as equal to any other it is compared with.
                    return 0;
                }
            });
            webAPIRequest.start();
        } catch (IOException e) {
            // Reached if WebAPIRequest cannot be created or started; the failure is logged and
            // shown as a popup.
            Log.d(TAG, e.getMessage());
            ErrorHandler.showErrorPopupFromActivity(curActivity,
                    url,
                    actionFailureMessage,
                    ErrorHandler.ErrorDetailType.EXCEPTION.getValue() + e.toString());
        }
    }

    /**
     * Sends the picked group back under the keys GroupId, Name and Type, then closes the host
     * activity; the caller reads them from the RESULT_OK intent.
     */
    void returnResults(String groupId, String name, String type) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("GroupId", groupId);
        returnIntent.putExtra("Name", name);
        returnIntent.putExtra("Type", type);
        curActivity.setResult(Activity.RESULT_OK, returnIntent);
        curActivity.finish();
    }

    /**
     * Shows one row per group with its name; tapping a row returns that group through
     * returnResults.
     */
    class DictationGroupAdapter extends RecyclerView.Adapter<DictationGroupAdapter.MyViewHolder> {
        /**
         * Held by reference, so the fragment swaps lists by creating a new adapter rather than by
         * editing this one.
         */
        private ArrayList<DictationGroup> dictationGroupList;

        class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView descView;
            LinearLayout linearLayout;

            MyViewHolder(View view) {
                super(view);
                descView = view.findViewById(R.id.descView);
                linearLayout = view.findViewById(R.id.recycle_cell);
            }
        }

        DictationGroupAdapter(ArrayList<DictationGroup> dictationGroupList) {
            this.dictationGroupList = dictationGroupList;
        }

        @Override
        public DictationGroupAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dictation_group_view, parent, false);

            return new DictationGroupAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(DictationGroupAdapter.MyViewHolder holder, final int position) {
            holder.descView.setText(dictationGroupList.get(position).getName());

            // The listener captures the position it was bound at and reads that entry from this
            // adapter's list when tapped.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnResults(dictationGroupList.get(position).getGroupId(),
                            dictationGroupList.get(position).getName(),
                            dictationGroupList.get(position).getType());
                }
            });

        }

        @Override
        public int getItemCount() {
            return dictationGroupList.size();
        }
    }

    /**
     * Rewrites the provider row whose groupId matches; the id is bound as a selection argument,
     * not concatenated into the clause.
     */
    private void updateGroup(String groupId, String name, String type) {
        ContentValues values = new ContentValues();
        values.put("groupId", groupId);
        values.put("name", name);
        values.put("type", type);

        String selection = "groupId=?";
        String[] selectionArgs = {
                groupId
        };

        curActivity.getContentResolver().update(DictationGroupProvider.CONTENT_URI, values, selection, selectionArgs);
    }

    /**
     * Adds a provider row for a group present in the reply but missing from the cache.
     */
    private void insertGroup(String groupId, String name, String type) {
        ContentValues values = new ContentValues();
        values.put("groupId", groupId);
        values.put("name", name);
        values.put("type", type);

        curActivity.getContentResolver().insert(DictationGroupProvider.CONTENT_URI, values);
    }

    /**
     * Removes the provider row whose groupId matches; a group shown in the cache but not returned
     * by the server is dropped this way.
     */
    private void deleteGroup(String groupId) {
        String selection = "groupId=?";
        String[] selectionArgs = {
                groupId
        };

        curActivity.getContentResolver().delete(DictationGroupProvider.CONTENT_URI, selection, selectionArgs);
    }

}
