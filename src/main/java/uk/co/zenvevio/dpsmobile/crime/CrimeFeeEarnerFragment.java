/*
 * Shows a pickable list of fee earners (id, user id, rate) and hands the chosen one back to the
 * host activity as a result. On each resume the list is first filled from the rows cached behind
 * CrimeFeeEarnerProvider, then the server lookup is requested. A successful response syncs the
 * cache (insert new ids, update changed rows, delete ids the server no longer returns) and
 * rebuilds the list from the server data. Tapping a row calls returnResults, which sets RESULT_OK
 * with the id, user id and rate and finishes the activity.
 */
package uk.co.zenvevio.dpsmobile.crime;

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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.models.CrimeFeeEarner;
import uk.co.zenvevio.dpsmobile.data.providers.CrimeFeeEarnerProvider;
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

public class CrimeFeeEarnerFragment extends Fragment {
    /**
     * Used as the log tag and also as the tag the request is created and queued under.
     */
    private static final String TAG = CrimeFeeEarnerFragment.class.getSimpleName();

    /**
     * Captured in onCreateView and then used by the network callbacks and the content resolver
     * calls.
     */
    private Activity curActivity;
    private Context curContext;
    private RecyclerView crime_fee_earner_recycler_view;
    private CrimeFeeEarnerAdapter recyclerAdapter;
    private ProgressBar loadingWheel;

    /**
     * Rows read from the local cache. They are both the first content shown and the baseline the
     * server sync compares against.
     */
    ArrayList<CrimeFeeEarner> FeeEarnerList;
    /**
     * Built fresh from each successful server response, and after that it backs the adapter.
     */
    ArrayList<CrimeFeeEarner> FeeEarnerListWeb;

    /**
     * Created lazily only when the cache is empty, then reused across resumes. It is dismissed in
     * onPause and on every response, error and exception path.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_crime_fee_earner, container, false);

        crime_fee_earner_recycler_view = view.findViewById(R.id.crime_fee_earner_recycler_view);
        loadingWheel = view.findViewById(R.id.loadingWheel);

        curActivity = getActivity();
        curContext = getContext();

        ImageButton optionsBackButton = view.findViewById(R.id.back_button);
        // Delegates to the host activity's back handling. requireNonNull throws if the fragment
        // had no activity when the view was created.
        optionsBackButton.setOnClickListener((View v) -> Objects.requireNonNull(curActivity).onBackPressed());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cache must load first, because loadFeeEarners reads FeeEarnerList.size() and syncs
        // against that list. On a first resume without it, FeeEarnerList would still be null.
        loadCrimeFeeEarnerRecyclerView();
        loadFeeEarners();

    }

    /**
     * Reads every cached row through the content resolver into a new FeeEarnerList and installs a
     * fresh adapter and vertical layout manager. Because it runs on each resume, the screen
     * reflects whatever the previous server sync wrote.
     */
    public void loadCrimeFeeEarnerRecyclerView() {
        FeeEarnerList = new ArrayList<>();

        Cursor cursor = curActivity.getContentResolver().query(CrimeFeeEarnerProvider.CONTENT_URI,
                new String[]{"Id", "userId", "userRate"}, null, null, null);

        // A null cursor or zero rows leaves FeeEarnerList empty. That later makes loadFeeEarners
        // show the blocking dialog instead of the small wheel.
        if (cursor != null && cursor.getCount() > 0) {
            int idColumn = cursor.getColumnIndex("Id");
            int FEUserIdColumn = cursor.getColumnIndex("userId");
            int FEUserRateColumn = cursor.getColumnIndex("userRate");
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                int id = cursor.getInt(idColumn);
                String feeEarnerUserId = cursor.getString(FEUserIdColumn);
                double feeEarnerRate = cursor.getDouble(FEUserRateColumn);

                CrimeFeeEarner crimeFeeEarner = new CrimeFeeEarner();
                crimeFeeEarner.setId(id);
                crimeFeeEarner.setUserId(feeEarnerUserId);
                crimeFeeEarner.setRate(feeEarnerRate);

                FeeEarnerList.add(crimeFeeEarner);
            }
        } else {
            Log.d(TAG, "Nothing in the SQLite DB");
        }
        // Closed whether or not it held rows, so the cursor is released on both branches.
        if (cursor != null) cursor.close();

        // A new adapter and layout manager replace the previous ones on every call, so nothing
        // from an earlier list is kept.
        recyclerAdapter = new CrimeFeeEarnerAdapter(FeeEarnerList);
        RecyclerView.LayoutManager crime_fee_earnerLayoutManager = new LinearLayoutManager(curActivity, LinearLayoutManager.VERTICAL, false);
        crime_fee_earner_recycler_view.setLayoutManager(crime_fee_earnerLayoutManager);
        crime_fee_earner_recycler_view.setAdapter(recyclerAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the dialog from outliving the paused screen. The next resume can show it again
        // because the instance is kept.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Chooses a loading indicator from the cache size, then queues a GET for the fee earner
     * lookup. Its callbacks sync the cache and rebind the list, and errors end in a popup.
     */
    private void loadFeeEarners() {
        // With cached rows already visible, only the non-blocking wheel appears. With an empty
        // cache, a non-cancelable dialog blocks the screen until a response or error arrives.
        if (FeeEarnerList.size() > 0) {
            loadingWheel.setVisibility(View.VISIBLE);
        }
        else {
            loadingWheel.setVisibility(View.INVISIBLE);
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(curActivity);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.setMessage(getString(R.string.searching_fee_earner));
            progressDialog.show();
        }

        // The endpoint is the signed-in user's own base URL plus the lookup path, so each user may
        // reach a different server.
        String url = UserInfoManager.getInstance(curActivity.getApplicationContext()).getUser().getWebAPIBaseURL()+ WebAPIConstants.GET_FEE_EARNER_LOOKUP_URL;
        String errorFailureMessage = getString(R.string.load_fee_earner_failed);
        // An IOException from building or starting the WebAPIRequest hides both indicators and
        // shows an error popup instead of sending.
        try {

            new WebAPIRequest(curActivity.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public int compareTo(Object o) {
                    return 0;
                }

                public void run() {
                    Log.d(TAG, url);
                    WebApiJsonObjectRequest webApiJsonObjectRequest = new WebApiJsonObjectRequest(Request.Method.GET, url, null, curActivity.getApplicationContext(), TAG,
                            (JSONObject response) -> {
                                // Both callbacks check getActivity() so that a response arriving
                                // after the fragment has detached is ignored.
                                if (getActivity() != null) {
                                    Log.d(TAG, response.toString());
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                    // Once a successful response arrives, the view is rebuilt from
                                    // this server list rather than the cache. The cached list fills
                                    // the screen while the request is in flight or after a failure.
                                    FeeEarnerListWeb = new ArrayList<>();

                                    try {
                                        SpitfireWAResponse spitfire = new SpitfireWAResponse(url, response, getContext(), errorFailureMessage);
                                        if (spitfire.isSuccess()) {
                                            // The payload is cast to JSONArray, so the lookup
                                            // result must arrive as an array.
                                            JSONArray jsonArray = (JSONArray) spitfire.getJson();

                                            // A missing or empty array only shows a toast. It
                                            // skips both sync passes, so the cached rows remain in
                                            // storage while the list is rebound to the empty
                                            // server list.
                                            if (jsonArray != null && jsonArray.length() > 0) {
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    // A missing field makes getInt, getString or
                                                    // getDouble throw JSONException, which lands in the
                                                    // catch popup. Rows handled before that point have
                                                    // already been written to the cache.
                                                    JSONObject dataObj = jsonArray.getJSONObject(i);
                                                    int FEId = dataObj.getInt(WebAPIConstants.GET_FEE_EARNER_LOOKUP_ID);
                                                    String FEUserId = dataObj.getString(WebAPIConstants.GET_FEE_EARNER_LOOKUP_USER_ID);
                                                    double FEUserRate = dataObj.getDouble(WebAPIConstants.GET_FEE_EARNER_LOOKUP_USER_RATE);

                                                    CrimeFeeEarner crimeFeeEarner = new CrimeFeeEarner();
                                                    crimeFeeEarner.setId(FEId);
                                                    crimeFeeEarner.setUserId(FEUserId);
                                                    crimeFeeEarner.setRate(FEUserRate);
                                                    FeeEarnerListWeb.add(crimeFeeEarner);

                                                    // Linear search of the cache by id. A row is written
                                                    // only when its user id or rate differs. For
                                                    // example, cached {7, "AB", 50.0} with server {7,
                                                    // "AB", 55.0} is updated, while server {9, …} is
                                                    // inserted.
                                                    boolean found = false;
                                                    for (int j = 0; j < FeeEarnerList.size(); j++) {
                                                        int id = FeeEarnerList.get(j).getId();
                                                        if (id == FEId) {
                                                            found = true;
                                                            // Rates are compared with exact double equality.
                                                            if (!FeeEarnerList.get(j).getUserId().equals(FEUserId) || FeeEarnerList.get(j).getRate() != FEUserRate) {
                                                                updateFeeEarner(FEId, FEUserId, FEUserRate);
                                                            }
                                                            break;
                                                        }
                                                    }

                                                    if (!found) {
                                                        insertFeeEarner(FEId, FEUserId, FEUserRate);
                                                    }
                                                }

                                                // Second pass deletes every cached id the server did
                                                // not return. For example, cached ids 3 and 7 with
                                                // server ids 7 and 9 delete 3. Cost grows with the
                                                // product of the two list sizes.
                                                for (int i = 0; i < FeeEarnerList.size(); i++) {
                                                    boolean found = false;
                                                    for (int j = 0; j < FeeEarnerListWeb.size(); j++) {
                                                        int id = FeeEarnerListWeb.get(j).getId();
                                                        if (id == FeeEarnerList.get(i).getId()) {
                                                            found = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!found) {
                                                        deleteFeeEarner(FeeEarnerList.get(i).getId());
                                                    }

                                                }

                                            } else {
                                                Log.d(TAG, "Data is null: " + response);
                                                Toast.makeText(getContext(), getString(R.string.no_fee_earner), Toast.LENGTH_LONG).show();
                                            }
                                            // Reached only when the wrapper reports success. If it
                                            // does not, the cached list stays on screen unchanged.
                                            recyclerAdapter = new CrimeFeeEarnerAdapter(FeeEarnerListWeb);
                                            crime_fee_earner_recycler_view.setAdapter(recyclerAdapter);
                                            recyclerAdapter.notifyDataSetChanged();
                                        }
                                        // Hidden whether or not the wrapper reported success.
                                        loadingWheel.setVisibility(View.INVISIBLE);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // The popup includes the raw response text so the
                                        // unparsable payload can be seen.
                                        ErrorHandler.showErrorPopupFromActivity(curActivity, url, errorFailureMessage, ErrorHandler.ErrorDetailType.SERVER_RESPONSE.getValue()+ response.toString());
                                    }
                                }
                            }, (VolleyError error) -> {
                        if (getActivity() != null) {
                            ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(requireContext(), error);
                            Log.d(TAG, errorMessage.getSummary());
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            loadingWheel.setVisibility(View.INVISIBLE);
                            // Timeout and no-connection errors are only logged, leaving any cached
                            // list usable without a popup. Every other error shows one.
                            if (!(error instanceof TimeoutError) && !(error instanceof NoConnectionError)) {
                                ErrorHandler.showErrorPopupFromActivity(curActivity, url, errorFailureMessage, errorMessage);
                            }
                        }
                    });

                    // The request uses the app's own retry policy and is grouped in the queue
                    // under TAG.
                    webApiJsonObjectRequest.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(curContext.getApplicationContext()).addToRequestQueue(webApiJsonObjectRequest, TAG);
                }

            }).start();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            loadingWheel.setVisibility(View.INVISIBLE);
            ErrorHandler.showErrorPopupFromActivity(curActivity, url, errorFailureMessage, ErrorHandler.ErrorDetailType.EXCEPTION.getValue()+ e.toString());
        }
    }

    /**
     * Passes the selection back through the result intent under the keys "Id", "UserId" and
     * "UserRate", then finishes the host activity. The caller must read these exact keys.
     */
    void returnResults(int feeEarnerId, String feeEarnerCode, double rate) {
        Intent intent = new Intent();
        intent.putExtra("Id", feeEarnerId);
        intent.putExtra("UserId", feeEarnerCode);
        intent.putExtra("UserRate", rate);
        curActivity.setResult(Activity.RESULT_OK, intent);
        curActivity.finish();
    }

    /**
     * Rewrites the cached row whose Id matches. Id is put in the values too, with the same value
     * it already has.
     */
    private void updateFeeEarner(int FEId, String FEUserId, double FEUserRate) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Id", FEId);
        contentValues.put("userId", FEUserId);
        contentValues.put("userRate", FEUserRate);
        // The selection argument must be a string, so the id is concatenated with an empty string.
        String[] selectionArgs = {FEId + ""};
        curActivity.getContentResolver().update(CrimeFeeEarnerProvider.CONTENT_URI, contentValues, "Id=?", selectionArgs);
    }

    /**
     * Adds a row for an id the server returned but the cache lacked.
     */
    private void insertFeeEarner(int FEId, String FEUserId, double FEUserRate) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Id", FEId);
        contentValues.put("userId", FEUserId);
        contentValues.put("userRate", FEUserRate);
        curActivity.getContentResolver().insert(CrimeFeeEarnerProvider.CONTENT_URI, contentValues);
    }

    /**
     * Removes the cached row for an id the server no longer returns.
     */
    private void deleteFeeEarner(int FEId) {
        String[] selectionArgs = {FEId + ""};
        curActivity.getContentResolver().delete(CrimeFeeEarnerProvider.CONTENT_URI, "Id=?", selectionArgs);
    }

    /**
     * Shows each fee earner's user id as a row, and a tap on a row reports that fee earner through
     * returnResults.
     */
    class CrimeFeeEarnerAdapter extends RecyclerView.Adapter<CrimeFeeEarnerAdapter.MyViewHolder> {
        private ArrayList<CrimeFeeEarner> crimeFeeEarnerList;

        /**
         * Keeps a reference to the given list, so the adapter shows whichever list it was built
         * with until it is replaced.
         */
        CrimeFeeEarnerAdapter(ArrayList<CrimeFeeEarner> crimeFeeEarners) {
            this.crimeFeeEarnerList = crimeFeeEarners;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.crime_fee_earner_view, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
            // The holder's adapter position is used as the index rather than the bound position i.
            holder.descView.setText(crimeFeeEarnerList.get(holder.getAdapterPosition()).getUserId());
            // The position is read again when the click happens, so the selection matches the
            // holder's current position.
            holder.linearLayout.setOnClickListener(view -> {
                // Behaviour when a fee earner is selected
                returnResults(crimeFeeEarnerList.get(holder.getAdapterPosition()).getId(), crimeFeeEarnerList.get(holder.getAdapterPosition()).getUserId(), crimeFeeEarnerList.get(holder.getAdapterPosition()).getRate());
            });
        }

        @Override
        public int getItemCount() {
            return crimeFeeEarnerList.size();
        }

        /**
         * Caches the label and the clickable row layout so that binding does not search the view
         * each time.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView descView;
            LinearLayout linearLayout;

            MyViewHolder(View view) {
                super(view);
                descView = (TextView) view.findViewById(R.id.descView);
                linearLayout = view.findViewById(R.id.recycle_cell);
            }
        }
    }
}
