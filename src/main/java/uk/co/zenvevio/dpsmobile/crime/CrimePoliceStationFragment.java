/*
 * Shows a searchable list of police stations read from a local content provider, and on every
 * resume fetches the current list from the web API to bring the local rows into line with it.
 * onResume first fills the RecyclerView from the provider, then loadPoliceStations queues a Volley
 * GET. Its listener parses the JSON array on a background thread and hands it to syncWithLocalDB,
 * which updates, deletes and inserts provider rows, and then the list is reloaded on the UI
 * thread. Typing in the search box re-queries the provider on each change, and tapping a row
 * finishes the host activity with that station's code and name as the result.
 */
package uk.co.zenvevio.dpsmobile.crime;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.models.CrimePoliceStation;
import uk.co.zenvevio.dpsmobile.data.providers.CrimePoliceStationProvider;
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

public class CrimePoliceStationFragment extends Fragment {

    /**
     * Used both as the log tag and as the tag given to the Volley request and the request queue.
     */
    private static final String TAG = CrimePoliceStationFragment.class.getSimpleName();

    /**
     * Captured in onCreateView and read later from the web callbacks and the background parsing
     * thread.
     */
    private Context curContext;
    private Activity curActivity;
    private RecyclerView crime_police_station_recycler_view;
    /**
     * Replaced with a new list on every provider query and again when a web response arrives; an
     * adapter keeps whichever list it was built with.
     */
    ArrayList<CrimePoliceStation> policeStationListWeb;
    ProgressDialog progressDialog;
    /**
     * Hidden once the web load finishes, whether it succeeds or fails.
     */
    private ProgressBar loadingWheel;

    public CrimePoliceStationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_crime_police_station, container, false);
        crime_police_station_recycler_view = rootView.findViewById(R.id.crime_police_station_recycler_view);
        curActivity = getActivity();
        curContext = getContext();

        loadingWheel = rootView.findViewById(R.id.loadingWheel);

        ImageButton backButton = rootView.findViewById(R.id.back_button);
        // Leaves through the activity's back handling without setting any result.
        backButton.setOnClickListener(v -> curActivity.onBackPressed());

        EditText searchPoliceStation = rootView.findViewById(R.id.searchPoliceStation);
        searchPoliceStation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change to the text re-runs the provider query and passes the typed text
                // through unchanged as its selection string.
                loadCrimePoliceStationRecyclerView(s.toString());
                Log.d(TAG, "cs cs:" + s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the cached rows first so the list has content while the web request is in flight;
        // the null selection leaves the rows unfiltered.
        loadCrimePoliceStationRecyclerView(null);
        loadPoliceStations();
    }
    
    /**
     * Reads the _id and Name columns for rows matching the selection, turns each row into a
     * CrimePoliceStation, and then installs a new adapter and layout manager instead of updating
     * the existing adapter. A null cursor or one with no rows gives an empty list, so the recycler
     * shows nothing.
     */
    private void loadCrimePoliceStationRecyclerView(String search) {

        policeStationListWeb = new ArrayList<>();

        Cursor cursor = curActivity.getContentResolver().query(CrimePoliceStationProvider.CONTENT_URI,
                new String[]{"_id", "Name"},
                search,
                null,
                null);
        if (cursor != null && cursor.getCount() > 0) {
            int index_Code = cursor.getColumnIndex("_id");
            int index_Name = cursor.getColumnIndex("Name");

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                String code = cursor.getString(index_Code);
                String name = cursor.getString(index_Name);

                CrimePoliceStation cps = new CrimePoliceStation();
                cps.setCode(code);
                cps.setName(name);
                policeStationListWeb.add(cps);

            }
        }

        // Closed whether or not any rows were read.
        if (cursor != null) {
            cursor.close();
        }

        CrimePoliceStationAdapter crimePoliceStationAdapter = new CrimePoliceStationAdapter(policeStationListWeb);
        LinearLayoutManager myLayoutManager = new LinearLayoutManager(curActivity, LinearLayoutManager.VERTICAL, false);
        crime_police_station_recycler_view.setLayoutManager(myLayoutManager);
        crime_police_station_recycler_view.setAdapter(crimePoliceStationAdapter);
    }

    /**
     * Brings provider rows into line with the downloaded list, matching on code. For each local
     * row, a web entry with the same code counts as a match: a different name triggers an update,
     * and a local row with no match is deleted. Matched entries are removed from the list passed
     * in, so whatever remains has no local row and is inserted at the end. Example: local {A:"X",
     * B:"Y"} and web {A:"Z", C:"W"} give an update of A to "Z", a delete of B and an insert of C.
     * The caller's list is changed in place.
     */
    public void syncWithLocalDB(ArrayList<CrimePoliceStation> webPoliceStationList) {

        Log.d(TAG, "syncWithLocalDB. Web Array Size: " + webPoliceStationList.size());

        Cursor c = curActivity.getContentResolver().query(CrimePoliceStationProvider.CONTENT_URI,
                null,
                null,
                null,
                null);
        if (c != null) {

            for (int i = 0; i < c.getCount(); i++) {

                c.moveToPosition(i);

                int index_Code = c.getColumnIndex("_id");
                int index_Name = c.getColumnIndex("Name");

                String clocal_Code = c.getString(index_Code);
                String alocal_Name = c.getString(index_Name);

                CrimePoliceStation local = new CrimePoliceStation();
                local.setCode(clocal_Code);
                local.setName(alocal_Name);

                Boolean found = false;

                for (CrimePoliceStation p1 : webPoliceStationList) {
                    if (local.getCode().equals(p1.getCode())) {
                        found = true;
                        if (!local.getName().equals(p1.getName())) {
                            updatePoliceStation(local.getCode(), p1.getName());
                            Log.d(TAG, "UPDATE: " + local.getCode() + " - " + p1.getName());
                        }
                        webPoliceStationList.remove(p1); //Removing this record from the web array otherwise it will be processed twice and be added again
                    }
                    // The break right after the remove stops the loop before its iterator moves
                    // over the changed list. Only the first web entry with a given code is
                    // removed, so a second entry with that code stays in the list and reaches the
                    // insert loop.
                    if (found) break;
                }
                // No web entry carries this code, so the station is no longer served and its local
                // row is removed.
                if (!found) {
                    deletePoliceStation(local.getCode());
                    Log.d(TAG, "DELETE: " + local.getCode() + " - " + local.getName());
                }
            }
            c.close();
        }

        Log.d(TAG, "End - Web Array Size: " + webPoliceStationList.size());

        for (CrimePoliceStation p1 : webPoliceStationList) {
            insertPoliceStation(p1.getCode(), p1.getName()); //Only new items should be left in the web array thanks to the 'remove' above
        }

    }

    /**
     * Binds a fixed list handed in at construction; each reload builds a new adapter rather than
     * changing this one's list.
     */
    public class CrimePoliceStationAdapter extends RecyclerView.Adapter<CrimePoliceStationAdapter.MyViewHolder> {

        private final ArrayList<CrimePoliceStation> CrimePoliceStationList;

        CrimePoliceStationAdapter(ArrayList<CrimePoliceStation> CliStatList) {
            CrimePoliceStationList = CliStatList;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView codeView, nameView;
            public LinearLayout linearLayout;

            MyViewHolder(View view) {
                super(view);
                codeView = view.findViewById(R.id.codeView);
                nameView = view.findViewById(R.id.nameView);
                linearLayout = view.findViewById(R.id.recycle_cell);
            }
        }

        @Override
        public CrimePoliceStationAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.crime_police_station_view, parent, false);
            return new CrimePoliceStationAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final CrimePoliceStationAdapter.MyViewHolder holder, final int position) {

            // set the data in items
            holder.codeView.setText(CrimePoliceStationList.get(position).getCode());
            holder.nameView.setText(CrimePoliceStationList.get(position).getName());
            // The listener captures the position used at bind time and returns that row's code and
            // name.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnResults(CrimePoliceStationList.get(position).getCode(),
                            CrimePoliceStationList.get(position).getName());
                }
            });

        }

        // total number of cells
        @Override
        public int getItemCount() {
            return CrimePoliceStationList.size();
        }

    }

    /**
     * Sets RESULT_OK with the extras PoliceStationCode and PoliceStationName and finishes the host
     * activity, so the calling activity reads the chosen station from its result callback.
     */
    void returnResults(String code, String name){
        Intent result = new Intent();
        result.putExtra("PoliceStationCode", code);
        result.putExtra("PoliceStationName", name);

        curActivity.setResult(Activity.RESULT_OK, result);
        curActivity.finish();
    }

    /**
     * Matches the row by _id; the _id value written is the same code, so only Name actually
     * changes.
     */
    private void updatePoliceStation(String code, String name) {
        ContentValues values = new ContentValues();
        values.put("_id", code);
        values.put("Name", name);

        String where = "_id=?";
        String selectionArgs[] = {"" + code};

        curActivity.getContentResolver().update(CrimePoliceStationProvider.CONTENT_URI, values, where, selectionArgs);
    }

    /**
     * Called only for web entries that have no local row with the same code.
     */
    private void insertPoliceStation(String code, String name) {
        ContentValues values = new ContentValues();
        values.put("_id", code);
        values.put("Name", name);

        curActivity.getContentResolver().insert(CrimePoliceStationProvider.CONTENT_URI, values);
    }

    /**
     * Removes the single row whose _id equals the code.
     */
    private void deletePoliceStation(String code) {

        String where = "_id=?";
        String selectionArgs[] = {"" + code};

        curActivity.getContentResolver().delete(CrimePoliceStationProvider.CONTENT_URI, where, selectionArgs);
    }

    /**
     * Builds the lookup URL from the signed-in user's base URL. The runnable's run method builds
     * both listeners and queues a GET request with WebApiRetryPolicy. The IOException caught at
     * the end comes from creating or starting the WebAPIRequest.
     */
    private void loadPoliceStations() {

        String apiBaseUrl = UserInfoManager.getInstance(curActivity.getApplicationContext()).getUser().getWebAPIBaseURL();
        final String url = apiBaseUrl + WebAPIConstants.GET_POLICE_STATION_LOOKUP_URL;
        final String actionFailureMessage = getString(R.string.load_police_station_failed);
        try {
            WebAPIRequest myWebRequest = new WebAPIRequest(curActivity.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public int compareTo(Object o) {
                    // Every runnable compares as equal, so none is ordered ahead of another.
                    return 0;
                }

                @Override
                public void run() {
                    final Response.Listener<JSONObject> listener = response -> {
                        // Responses that arrive after the fragment has lost its activity are
                        // ignored.
                        if (getActivity() != null) {
                            Log.d(TAG, response.toString());
                            policeStationListWeb = new ArrayList<>();
                            try {
                                SpitfireWAResponse<JSONArray> spitfireWAResponse =
                                        new SpitfireWAResponse<JSONArray>(url, response, getContext(), actionFailureMessage);
                                // Only a successful wrapped response is parsed; otherwise the only
                                // step taken here is dismissing the progress dialog.
                                if (spitfireWAResponse.isSuccess()) {
                                    final JSONArray data = spitfireWAResponse.getJson();
                                    // Parsing and provider writes run on a plain thread off the UI
                                    // thread, and every view change inside it goes through
                                    // runOnUiThread.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                String code, name;
                                                ArrayList<CrimePoliceStation> stationList = new ArrayList<>();
                                                // A null or empty array skips syncWithLocalDB, which
                                                // leaves the local rows untouched, and shows the
                                                // no-stations toast.
                                                if (data != null && data.length() > 0) {
                                                    for (int i = 0; i < data.length(); i++) {
                                                        JSONObject object = data.getJSONObject(i);
                                                        // getString throws JSONException when a key is
                                                        // missing, so one bad entry stops the whole sync
                                                        // before any row is written, because syncWithLocalDB
                                                        // runs only after the loop ends.
                                                        code = object.getString(WebAPIConstants.GET_POLICE_STATION_LOOKUP_CODE);
                                                        name = object.getString(WebAPIConstants.GET_POLICE_STATION_LOOKUP_NAME);

                                                        CrimePoliceStation cps = new CrimePoliceStation();
                                                        cps.setCode(code);
                                                        cps.setName(name);
                                                        stationList.add(cps);
                                                    }

                                                    // The provider writes finish here, on this thread,
                                                    // before the UI-thread reload below reads them back.
                                                    syncWithLocalDB(stationList);

                                                } else {
                                                    Log.d(TAG, "Data is null: " + response);
                                                    curActivity.runOnUiThread(() ->
                                                            Toast.makeText(getContext(), getString(R.string.no_police_station), Toast.LENGTH_LONG).show());
                                                }

                                                // Views may only be touched from the UI thread
                                                curActivity.runOnUiThread(() -> {
                                                    loadingWheel.setVisibility(View.INVISIBLE);
                                                    loadCrimePoliceStationRecyclerView(null);
                                                });

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                curActivity.runOnUiThread(() -> {
                                                    ErrorHandler.showErrorPopupFromActivity(curActivity, url,
                                                            actionFailureMessage, ErrorHandler.ErrorDetailType.JSON_EXCEPTION.getValue() + e.toString());
                                                    if (progressDialog != null) {
                                                        progressDialog.dismiss();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                // Any other failure, including one thrown by
                                                // provider writes during syncWithLocalDB, hides the
                                                // wheel and shows whatever the provider now holds
                                                // before the error popup appears.
                                                e.printStackTrace();
                                                curActivity.runOnUiThread(() -> {
                                                    loadingWheel.setVisibility(View.INVISIBLE);
                                                    loadCrimePoliceStationRecyclerView(null);
                                                    ErrorHandler.showErrorPopupFromActivity(curActivity, url,
                                                            actionFailureMessage, ErrorHandler.ErrorDetailType.EXCEPTION.getValue() + e.toString());
                                                    if (progressDialog != null) {
                                                        progressDialog.dismiss();
                                                    }
                                                });
                                            }
                                        }
                                    }.start();
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            } catch (Exception e) {
                                // Catches failures while wrapping the response or starting the
                                // parsing thread; this runs on the listener's own thread.
                                e.printStackTrace();
                                ErrorHandler.showErrorPopupFromActivity(curActivity, url,
                                        actionFailureMessage, ErrorHandler.ErrorDetailType.EXCEPTION.getValue() + e.toString());
                            }
                        }
                    };

                    final Response.ErrorListener errorListener = error -> {
                        if (getActivity() != null) {
                            ErrorParser.ErrorMessage info = ErrorParser.parse(curContext, error);
                            Log.d(TAG, info.getSummary());
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            loadingWheel.setVisibility(View.INVISIBLE);
                            // Timeouts and no-connection errors are only logged, so offline use
                            // keeps showing the cached list without a popup.
                            if (!(error instanceof TimeoutError) && !(error instanceof NoConnectionError)) {
                                ErrorHandler.showErrorPopupFromActivity(curActivity, url, actionFailureMessage, info);
                            }
                        }
                    };

                    Log.d(TAG, url);
                    WebApiJsonObjectRequest myWebRequest = new WebApiJsonObjectRequest(
                            Request.Method.GET, url, null, curActivity.getApplicationContext(), TAG, listener, errorListener);

                    myWebRequest.setRetryPolicy(new WebApiRetryPolicy());
                    // The request is queued under TAG, the same tag the request itself was given.
                    RequestQueueManager.getInstance(curContext.getApplicationContext()).addToRequestQueue(myWebRequest, TAG);
                }
            });
            myWebRequest.start();
        } catch (IOException e) {
            Log.d(TAG, Objects.requireNonNull(e.getMessage()));
            ErrorHandler.showErrorPopupFromActivity(curActivity, url,
                    actionFailureMessage, ErrorHandler.ErrorDetailType.EXCEPTION.getValue() + e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any dialog that is still showing when the fragment leaves the foreground.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
