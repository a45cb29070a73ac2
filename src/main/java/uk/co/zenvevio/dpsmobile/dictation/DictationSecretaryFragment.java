/*
 * Shows a list of dictation secretaries to pick from and returns the choice to the host activity.
 * On each resume it first fills the list from rows cached in a content provider, then asks the web
 * API for the secretaries of the current user's category. When the answer arrives it brings the
 * cache in line: changed names are updated, new ids inserted and ids no longer returned deleted,
 * and it switches the list to the web result. Tapping a row puts the chosen id and name, plus the
 * id of the "<any>" entry, into a result intent and finishes the activity. Both loading indicators
 * are shared state that the response handlers, the error handler and onPause dismiss.
 */
package uk.co.zenvevio.dpsmobile.dictation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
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
import uk.co.zenvevio.dpsmobile.data.models.DictationSecretary;
import uk.co.zenvevio.dpsmobile.data.providers.DictationSecretaryProvider;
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

public class DictationSecretaryFragment extends Fragment {
    private static final String TAG = DictationSecretaryFragment.class.getSimpleName();

    /**
     * Blocking spinner created on first need and reused on later resumes. It is shown only when
     * the cache is empty, and dismissed by onPause and by both network handlers.
     */
    ProgressDialog progressDialog;

    private DictationSecretaryAdapter recyclerAdapter;
    private RecyclerView dictation_secretary_recycler_view;
    /**
     * SecretaryList holds the cached rows read on resume and is what the web result is compared
     * against. SecretaryListWeb is rebuilt by each response and becomes the list on screen after a
     * successful one.
     */
    ArrayList<DictationSecretary> SecretaryList, SecretaryListWeb;
    private ProgressBar loadingWheel;
    /**
     * Captured in onCreateView so that the click handlers and network callbacks can reach the
     * activity. These fields stay set after detach, so the callbacks test getActivity() instead.
     */
    private Activity curActivity;
    private Context curContext;

    public DictationSecretaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dictation_secretary, container, false);
        dictation_secretary_recycler_view = view.findViewById(R.id.dictation_secretary_recycler_view);
        loadingWheel = view.findViewById(R.id.loadingWheel);
        curActivity = getActivity();
        curContext = getContext();
        ImageButton back_button = view.findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves through the activity's own back handling, so no result is set and any
                // earlier result of the activity stands.
                curActivity.onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        Log.d("DEBUG", "onResume of DictateActivityFragment");
        super.onResume();
        // Order matters: loadSecretary reads SecretaryList to choose which spinner to show and to
        // compare with the web result, so the cache must be loaded first.
        loadSecretaryRecyclerView();
        loadSecretary();
    }

    public void loadSecretaryRecyclerView(){
        // Fill list from the locally stored secretaries
        SecretaryList = new ArrayList<>();
        ContentResolver resolver = curActivity.getContentResolver();
        String[] projection = {"secretaryId", "name"};
        // No selection and no sort order, so every cached row is read in the order the provider
        // gives.
        Cursor c = resolver.query(DictationSecretaryProvider.CONTENT_URI, projection, null, null, null);
        // A null or empty cursor leaves SecretaryList empty, which later makes loadSecretary show
        // the blocking dialog instead of the small wheel.
        if (c != null && c.getCount() > 0){
            int secretaryId_column = c.getColumnIndex("secretaryId");
            int name_column = c.getColumnIndex("name");
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                String secretaryId = c.getString(secretaryId_column);
                String name = c.getString(name_column);
                DictationSecretary ds = new DictationSecretary();
                ds.setName(name);
                ds.setSecretaryId(secretaryId);
                SecretaryList.add(ds);
            }
        }
        // The cursor is closed whether or not it had rows.
        if (c != null) {
            c.close();
        }

        // A new adapter is made on each resume, so the cached rows are shown until the web
        // response replaces them.
        recyclerAdapter = new DictationSecretaryAdapter(SecretaryList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(curActivity, LinearLayoutManager.VERTICAL, false);
        dictation_secretary_recycler_view.setLayoutManager(layoutManager);
        dictation_secretary_recycler_view.setAdapter(recyclerAdapter);
    }

    /**
     * Binds each secretary's name to a row and turns a tap into a result for the activity. It
     * keeps a reference to the list it is given, so the list it shows is whichever list that is at
     * the time.
     */
    public class DictationSecretaryAdapter extends RecyclerView.Adapter<DictationSecretaryAdapter.MyViewHolder> {

        private ArrayList<DictationSecretary> dictationSecretaryList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView descView;
            public LinearLayout linearLayout;

            MyViewHolder(View view) {
                super(view);
                descView = view.findViewById(R.id.descView);
                linearLayout = view.findViewById(R.id.recycle_cell);
            }
        }

        DictationSecretaryAdapter(ArrayList<DictationSecretary> dictationSecretaryList){
            this.dictationSecretaryList = dictationSecretaryList;
        }

        @Override
        public DictationSecretaryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dictation_secretary_view, parent, false);
            return new DictationSecretaryAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DictationSecretaryAdapter.MyViewHolder holder, final int position) {
            holder.descView.setText(dictationSecretaryList.get(position).getName());
            // The position is fixed when the row is bound, and the listener reads the list at that
            // position when the row is tapped.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The whole list goes along so that the id of the "<any>" entry is looked up
                    // among the rows on screen.
                    returnResults(dictationSecretaryList.get(position).getSecretaryId(),
                            dictationSecretaryList.get(position).getName(),dictationSecretaryList);
                }
            });
        }

        @Override
        public int getItemCount() {
            return dictationSecretaryList.size();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the dialog is dismissed here; a request already sent keeps running, and its
        // handlers do nothing once the fragment is detached.
        if (progressDialog!=null) {
            progressDialog.dismiss();
        }
    }

    private void loadSecretary(){
        // With cached rows, only the small wheel is shown over the usable list. With none, a modal
        // dialog that back and outside touches cannot dismiss blocks the screen until a response
        // or error. Example: 3 cached rows means the wheel is visible and there is no dialog.
        if (SecretaryList.size() > 0) { // check if we already have secretaries
            loadingWheel.setVisibility(View.VISIBLE);
        } else {
            loadingWheel.setVisibility(View.INVISIBLE);
            // Setup initial progress dialog busy spinner
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(curActivity);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.setMessage(getString(R.string.searching_secretary));
            progressDialog.show();
        }
        final String actionFailureMessage = getString(R.string.load_secretary_failed);

        User curUser = UserInfoManager.getInstance(curActivity.getApplicationContext()).getUser();
        DictationUser curDictationUser = DictationUserInfoManager.getInstance(curActivity.getApplicationContext()).getUser();
        // The URL is built from the user's base URL, the secretary path and a single query
        // parameter that carries the dictation user's category.
        final String url =
                curUser.getWebAPIBaseURL() + WebAPIConstants.GET_SECRETARY_URL + "?" +
                        WebAPIConstants.GET_SECRETARY_USER_CATEGORY + "=" + curDictationUser.getUserCategory();

        // compareTo treats every runnable as equal.
        WebAPIRunnable myRunnable = new WebAPIRunnable() {
            @Override
            public int compareTo(Object o) {
                return 0;
            }

            // Builds a GET request, gives it the retry policy and adds it to the shared queue
            // under TAG.
            @Override
            public void run() {
                // Dispatch Volley Request Queue...
                WebApiJsonObjectRequest jsonObjectRequest = new WebApiJsonObjectRequest(Request.Method.GET,
                        url,
                        null,
                        curActivity.getApplicationContext(),
                        TAG,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The request can answer after the fragment has left its
                                // activity, so the handlers do nothing once it is detached.
                                if (getActivity() != null){
                                    // Process the JSON
                                    Log.d(TAG, response.toString());
                                    if (progressDialog !=null) {
                                        progressDialog.dismiss();
                                    }
                                    // Starts empty on each response, so the list shown never keeps
                                    // entries from an earlier fetch.
                                    SecretaryListWeb = new ArrayList<>();
                                    try {
                                        // When the wrapped response is not a success, the cache
                                        // and the list are left untouched and only the wheel is
                                        // hidden.
                                        SpitfireWAResponse<JSONArray> wa = new SpitfireWAResponse<>(url, response, curContext, actionFailureMessage);
                                        if (wa.isSuccess()) {
                                            JSONArray json = wa.getJson();
                                            if (json != null && json.length() > 0) {
                                                for (int i = 0; i < json.length(); i++) {
                                                    JSONObject obj = json.getJSONObject(i);
                                                    // Each element must carry both keys. If one is
                                                    // missing, a JSONException jumps to the catch block,
                                                    // and provider writes already made for earlier
                                                    // elements stay in place.
                                                    String secretaryId = obj.getString(WebAPIConstants.DICTATION_DATA_LIST_KEY);
                                                    String name = obj.getString(WebAPIConstants.DICTATION_DATA_LIST_VALUE);

                                                    // Update ArrayList
                                                    DictationSecretary ds = new DictationSecretary();
                                                    ds.setSecretaryId(secretaryId);
                                                    ds.setName(name);
                                                    SecretaryListWeb.add(ds);
                                                    boolean recordExists = false;

                                                    // Looks up the web id in the cache with a linear
                                                    // search and writes only when the name differs.
                                                    // Example: cache {1:"Ann", 2:"Bob"} and web
                                                    // {1:"Anne", 3:"Cy"} gives an update of 1 and an
                                                    // insert of 3.
                                                    for (int secretarycount = 0; secretarycount < SecretaryList.size(); secretarycount++) {
                                                        if (SecretaryList.get(secretarycount).getSecretaryId().equals(secretaryId)) {
                                                            if (!SecretaryList.get(secretarycount).getName().equals(name)) {
                                                                //update
                                                                updateSecretary(secretaryId, name);
                                                            }
                                                            recordExists = true;
                                                            break;
                                                        }
                                                    }

                                                    // An insert happens only for ids absent from the
                                                    // cache, so an id already cached is never inserted
                                                    // twice in the same pass.
                                                    if (!recordExists) {
                                                        // add
                                                        insertSecretary(secretaryId, name);
                                                    }
                                                }
                                                // Reverse pass: each cached id missing from the web
                                                // result is deleted. In the example, 2 is removed.
                                                // This runs only for a non-empty web array, so an
                                                // empty answer never clears the cache.
                                                for (int a=0;a< SecretaryList.size();a++){
                                                    boolean found = false;
                                                    for (int b=0;b< SecretaryListWeb.size();b++){
                                                        if (SecretaryList.get(a).getSecretaryId().equals(SecretaryListWeb.get(b).getSecretaryId())){
                                                            found = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!found) {
                                                        //delete
                                                        deleteSecretary(SecretaryList.get(a).getSecretaryId());
                                                    }
                                                }
                                            } else {
                                                // On an empty result the toast is shown and the
                                                // empty web list still replaces the list on screen
                                                // below, while the cache keeps its rows.
                                                Toast.makeText(curContext, getString(R.string.no_secretary), Toast.LENGTH_LONG).show();
                                            }

                                            // The adapter is replaced rather than refilled, because
                                            // the old adapter still points at SecretaryList. A failed
                                            // response leaves the cached rows on screen.
                                            recyclerAdapter = new DictationSecretaryAdapter(SecretaryListWeb);
                                            dictation_secretary_recycler_view.setAdapter(recyclerAdapter);
                                            recyclerAdapter.notifyDataSetChanged();
                                        }
                                        // Hidden after both successful and unsuccessful wrapped
                                        // responses, but not when parsing throws.
                                        loadingWheel.setVisibility(View.INVISIBLE);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ErrorHandler.showErrorPopupFromActivity(curActivity, url, actionFailureMessage, ErrorHandler.ErrorDetailType.JSON_EXCEPTION.getValue() + e.toString());
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                if (getActivity() != null){
                                    // Process error
                                    ErrorParser.ErrorMessage msg = ErrorParser.parse(curContext, volleyError);
                                    Log.d(TAG, msg.getSummary());
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    loadingWheel.setVisibility(View.INVISIBLE);
                                    // Timeouts and lost connections stay silent: the cached rows
                                    // stay on screen and both indicators are already hidden.
                                    if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                                        // timeout or no connection - no error popup
                                    } else {
                                        ErrorHandler.showErrorPopupFromActivity(curActivity, url, actionFailureMessage, msg);
                                    }
                                }
                            }
                        });
                jsonObjectRequest.setRetryPolicy(new WebApiRetryPolicy());
                RequestQueueManager.getInstance(curContext.getApplicationContext()).addToRequestQueue(jsonObjectRequest, TAG);
            }
        };

        // If creating the request throws IOException, nothing is sent and the failure is reported
        // in a popup.
        try {
            WebAPIRequest r = new WebAPIRequest(curActivity.getApplicationContext(), myRunnable);
            r.start();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            ErrorHandler.showErrorPopupFromActivity(curActivity, url, actionFailureMessage, ErrorHandler.ErrorDetailType.EXCEPTION.getValue() + e.toString());
        }
    }

    /**
     * Returns RESULT_OK with the extras "SecretaryId", "Name" and "AnySecretaryId", then finishes
     * the activity. The caller receives these only if it started the activity for a result.
     */
    void returnResults(String secretaryId, String name, ArrayList<DictationSecretary> SL){
        Intent res = new Intent();
        res.putExtra("SecretaryId", secretaryId);
        res.putExtra("Name", name);
        String anySecretaryId = getAnySecretaryId(SL);
        res.putExtra("AnySecretaryId",anySecretaryId);
        curActivity.setResult(Activity.RESULT_OK,res);
        curActivity.finish();
    }

    /**
     * Only an exact match on the name "<any>" counts, and the first match wins. "0" (no typist) is
     * returned when there is none.
     */
    private String getAnySecretaryId(ArrayList<DictationSecretary> SL){
        // <any> secretary
        for (DictationSecretary ds : SL){
            if (ds.getName().equals("<any>")){
                return ds.getSecretaryId();
            }
        }
        return "0";
    }

    /**
     * Matches rows by secretaryId; the id is written back with the new name and does not change.
     */
    private void updateSecretary(String secretaryId,String name){
        ContentValues values = new ContentValues();
        values.put("secretaryId", secretaryId);
        values.put("name", name);
        curActivity.getContentResolver().update(DictationSecretaryProvider.CONTENT_URI,values, "secretaryId=?", new String[]{secretaryId});
    }

    /**
     * Reached only when the id was not found in the cache, so the provider gets one new row for
     * each new web entry.
     */
    private void insertSecretary(String secretaryId,String name){
        ContentValues values = new ContentValues();
        values.put("secretaryId", secretaryId);
        values.put("name", name);
        curActivity.getContentResolver().insert(DictationSecretaryProvider.CONTENT_URI,values);
    }

    /**
     * Removes every cached row with this id.
     */
    private void deleteSecretary(String secretaryId){
        curActivity.getContentResolver().delete(DictationSecretaryProvider.CONTENT_URI, "secretaryId=?",new String[]{secretaryId});
    }
}
