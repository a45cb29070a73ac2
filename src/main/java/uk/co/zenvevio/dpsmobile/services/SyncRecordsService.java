/*
 * Uploads locally stored time and expense records to a web API and reports the outcome in two
 * ways: per record through EventBus events, and per batch through Listener callbacks. syncRecords
 * reads the rows flagged pending on a background thread, turns each row into a JSON body and
 * queues one POST per row. onStartCommand does the same for one record chosen by id and type.
 * requestCount and requestError are shared by every upload. Each upload raises the count when it
 * is set up and lowers it once when it ends, and when the count falls back to zero every waiting
 * listener gets onSuccess or onError. An accepted response clears the row's pending flag and error
 * column, and a failed request writes the error text into the row.
 */
package uk.co.zenvevio.dpsmobile.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Request;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.data.tables.ExpenseRecordContract;
import uk.co.zenvevio.dpsmobile.data.tables.TimeRecordContract;
import uk.co.zenvevio.dpsmobile.helper.DateUtil;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.helper.Reachability;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.SpitfireWAResponse;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiJsonObjectRequest;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiRetryPolicy;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.pending.RecordEnum;
import uk.co.zenvevio.dpsmobile.views.AlertView;

/**
 * Works as both a started and a bound service: bound clients get the instance through LocalBinder
 * and call syncRecords, while a start intent carrying a RecordId uploads that single record.
 */
public class SyncRecordsService extends Service {

    /**
     * Batch-level callback. A registered listener is called once, when the run it joined ends, and
     * is then dropped from the list.
     */
    public interface Listener {
        void onSuccess();

        void onError();
    }

    private static final String TAG = SyncRecordsService.class.getSimpleName();

    /**
     * The same LocalBinder instance is handed to every client that binds.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Opened in onCreate and used only to write upload results; every read of records goes through
     * the content resolver instead.
     */
    private SQLiteDatabase db;
    /**
     * Callers waiting on the current run. It is emptied whenever the count returns to zero, so the
     * next run starts with no listeners.
     */
    private final ArrayList<Listener> listeners = new ArrayList<>();
    /**
     * Number of uploads still outstanding, plus one hold that syncRecords keeps while it sets up a
     * run. Guarded by the service's monitor through the synchronized methods.
     */
    private int requestCount = 0;
    /**
     * Set by any failed or unaccepted upload and reset only when syncRecords starts a new run; it
     * decides whether the waiting listeners get onSuccess or onError.
     */
    private boolean requestError = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        DbHelper dbHelper = DbHelper.getInstance(getApplicationContext());
        // Opened once per service instance, before any upload callback can write to it.
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Synchronized on the service, which is the same lock that guards the count, so checking the
     * count and joining or starting a run cannot interleave with an upload finishing.
     */
    public synchronized void syncRecords(Listener listener) {
        if (!Reachability.isReachable(getApplicationContext())) {
            // An offline caller is told at once and never added to listeners, so it takes no part
            // in any run.
            listener.onError();
            return;
        }

        // A new run starts only when no uploads are outstanding. Otherwise the caller joins the
        // current run and is told when its last request ends.
        if (requestCount <= 0) {
            listeners.add(listener);
            // Clears errors left by earlier uploads, including ones started through
            // onStartCommand, so this run is judged only on what happens from here on.
            requestError = false;
            // Held until the uploads below are set up, so a call made meanwhile joins this run.
            incrementRequestCount();
            // The two table scans and the upload set-up run on a new thread. The result is handed
            // back to the main looper afterwards.
            new Thread(() -> {
                boolean timeRecords = syncTimeRecords();
                boolean expenseRecords = syncExpenseRecords();
                // Example with two pending time rows and no expense rows: the count goes from 1
                // (the hold) to 3 as the two uploads are set up. The listener is not called here
                // because timeRecords is true, and the decrement below brings the count to 2. Each
                // response then lowers it, to 1 and then 0, and that last decrement notifies the
                // listener.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Takes the service lock so that the listener check and the release of the
                    // hold are atomic with respect to syncRecords and the upload callbacks.
                    synchronized (SyncRecordsService.this) {
                        // Both queries returned false, meaning neither table had a pending row. No
                        // request was queued, and the listener has to be told here. If either table
                        // had rows, the result comes from decrementRequestCount instead.
                        if (!expenseRecords && !timeRecords) {
                            listener.onSuccess();
                            listeners.remove(listener);
                        }
                        // Releases the hold taken before the thread started. When no rows were
                        // found this brings the count to 0, so any listener that joined in the
                        // meantime is notified by decrementRequestCount.
                        decrementRequestCount();
                    }
                });
            }).start();
        } else {
            // A caller that joins late gets the combined result of the current run, including
            // uploads that were queued before it arrived.
            listeners.add(listener);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // A restarted service can receive a null intent, so the extra is read only when an intent
        // is present.
        String recordId = intent != null ? intent.getStringExtra("RecordId") : null;
        // Without a non-empty RecordId nothing is uploaded, and the call simply returns the
        // default start result.
        if (recordId != null && !recordId.equals("")) {
            if (!Reachability.isReachable(getApplicationContext())) {
                // No listener waits on this path, so lack of connectivity is shown to the user as
                // a popup instead.
                ErrorHandler.showErrorPopupFromService(getApplicationContext(), "", getResources().getString(R.string.no_internet), "");
                return super.onStartCommand(intent, flags, startId);
            }
            // sync the record according to its type
            int recordType = intent.getIntExtra("RecordType", 0);
            // A RecordType that matches neither enum value uploads nothing.
            if (recordType == RecordEnum.RecordType.TIME_RECORD.getValue()) {
                // The return value is ignored. These uploads share requestCount and requestError
                // with syncRecords, so one that finishes while a run is in progress counts toward
                // that run's result.
                syncSpecificTimeRecords(recordId);
            } else if (recordType == RecordEnum.RecordType.EXPENSE_RECORD.getValue()) {
                syncSpecificExpenseRecords(recordId);
            }

        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    private synchronized void incrementRequestCount() {
        requestCount++;
    }

    /**
     * Only the decrement that brings the count to zero notifies anyone. requestError then chooses
     * between onSuccess and onError for every listener at once.
     */
    private synchronized void decrementRequestCount() {
        requestCount--;

        if (requestCount == 0 && !requestError) {
            for (Listener listener : listeners) {
                listener.onSuccess();
            }
            // Clearing here makes each listener fire exactly once, since a listener that stayed
            // registered would be notified again by the next run.
            listeners.clear();
        } else if (requestCount == 0) {
            for (Listener listener : listeners) {
                listener.onError();
            }
            listeners.clear();
            // Besides the per-record failure events, the user sees one info alert per failed run,
            // with the same text whichever table failed.
            AlertView.showInfo(getApplicationContext(), getApplicationContext().getString(R.string.time_records_saving_failed));
        }
    }

    /**
     * Lets clients in the same process call the service's public methods directly after binding.
     */
    public class LocalBinder extends Binder {
        public SyncRecordsService getService() {
            return SyncRecordsService.this;
        }
    }

    /**
     * Selects rows by RECORD_ID with the given value as the argument. Each matching row is
     * uploaded under recordId rather than its own _id, so later updates and events key on _id
     * equal to recordId. Returns false when no row matched.
     */
    public boolean syncSpecificTimeRecords(String recordId) {
        Log.d(TAG, "syncSpecificTimeRecords: " + recordId);
        boolean result = true;
        String where = "RECORD_ID";
        String[] whereArgs = {recordId};
        Cursor cursor =
                getContentResolver().query(TimeRecordContract.CONTENT_URI, null, where, whereArgs, null, null);
        if (cursor.moveToFirst()) {
            do {
                JSONObject json = cursorToTimeRecordJSON(cursor);
                uploadTimeRecord(recordId, json);
            } while (cursor.moveToNext());
        } else {
            result = false;
        }
        // All JSON bodies are built before the cursor closes, so the queued requests never touch
        // the cursor.
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns true only if at least one pending row was found and queued. syncRecords uses this to
     * decide whether it has to notify the listener itself.
     */
    private boolean syncTimeRecords() {
        Log.d(TAG, "syncTimeRecords");
        boolean result = true;
        String pendingSelection = "PENDING";
        String[] pendingArgs = {"1"};
        Cursor cursor =
                getContentResolver().query(TimeRecordContract.CONTENT_URI, null, pendingSelection, pendingArgs, null, null);
        if (cursor.moveToFirst()) {
            do {
                // The row's _id is the key used by the later pending/error updates and by the
                // success and failure events.
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                JSONObject json = cursorToTimeRecordJSON(cursor);
                uploadTimeRecord(id, json);
            } while (cursor.moveToNext());
        } else {
            result = false;
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }

    /**
     * Builds the request body from the cursor's current row, looking up column indexes by name on
     * every call. Nullable text columns (note, rate type, activity) become a single space, and
     * null latitude, longitude and type id become 0.
     */
    private JSONObject cursorToTimeRecordJSON(Cursor cursor) {
        String sourceID = cursor.getString(cursor.getColumnIndex("_id"));
        int matterRefIndex = cursor.getColumnIndex("matter_ref");
        int recordNoteIndex = cursor.getColumnIndex("note");
        int recordDateIndex = cursor.getColumnIndex("selected_date");
        int feeEarnerIndex = cursor.getColumnIndex("fee_earner");
        int minutesIndex = cursor.getColumnIndex("duration");
        int rateTypeIndex = cursor.getColumnIndex("rate_type");
        int activityIndex = cursor.getColumnIndex("activity");
        int activityIDIndex = cursor.getColumnIndex("activity_id");
        int timeCodeTypeRefIndex = cursor.getColumnIndex("time_type_ref");
        int longitudeIndex = cursor.getColumnIndex("longitude");
        int latitudeIndex = cursor.getColumnIndex("latitude");
        int typeIdIndex = cursor.getColumnIndex("type_id");

        String matterReferenceNo = cursor.getString(matterRefIndex);
        String note;
        if (!cursor.isNull(recordNoteIndex)) {
            note = cursor.getString(recordNoteIndex);
            Log.d(TAG, "note: " + note);
        } else {
            // A missing note is sent as one space, not omitted and not as an empty string.
            note = " ";
        }
        // the selected date is stored in seconds
        Date date = new Date(cursor.getLong(recordDateIndex) * 1000L);
        String mRecordDate = DateUtil.getRemoteFormattedLongDateString(date);
        String feeEarner = cursor.getString(feeEarnerIndex);
        int minutes = cursor.getInt(minutesIndex);
        String rateType;
        if (!cursor.isNull(rateTypeIndex)) {
            rateType = cursor.getString(rateTypeIndex);
        } else {
            rateType = " ";
        }
        String details;
        if (!cursor.isNull(activityIndex)) {
            details = cursor.getString(activityIndex);
        } else {
            details = " ";
        }
        String timeCodeTypeRef = cursor.getString(timeCodeTypeRefIndex);
        int activityID = cursor.getInt(activityIDIndex);
        double latitude;
        if (!cursor.isNull(latitudeIndex)) {
            latitude = cursor.getDouble(latitudeIndex);
        } else {
            latitude = 0;
        }
        double longitude;
        if (!cursor.isNull(longitudeIndex)) {
            longitude = cursor.getDouble(longitudeIndex);
        } else {
            longitude = 0;
        }
        int typeID;
        if (!cursor.isNull(typeIdIndex)) {
            typeID = cursor.getInt(typeIdIndex);
        } else {
            typeID = 0;
        }
        Log.d(TAG, "longitude: " + longitude);
        Log.d(TAG, "latitude: " + latitude);
        JSONObject obj = new JSONObject();
        try {
            obj.put("matterReferenceNo", matterReferenceNo);
            obj.put("note", note);
            obj.put("mRecordDate", mRecordDate);
            obj.put("feeEarner", feeEarner);
            obj.put("Minutes", minutes);
            obj.put("RateType", rateType);
            obj.put("details", details);
            obj.put("TimeTypeRef", timeCodeTypeRef);
            obj.put("ActivityID", activityID);
            obj.put("sourceID", sourceID);
            // Coordinates are sent only when they are non-zero, so a stored null (already turned
            // into 0) and a real 0 both leave the key out. Example: latitude 51.5 and longitude 0
            // produce a Latitude key only.
            if (latitude != 0) {
                obj.put("Latitude", latitude);
            }
            if (longitude != 0) {
                obj.put("Longitude", longitude);
            }
            // typeId is always sent, as 0 when the column is null.
            obj.put("typeId", typeID);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return obj;
    }

    /**
     * Same lookup as syncSpecificTimeRecords but against the expense table. Every matching row is
     * uploaded under recordId, and the method returns false when nothing matched.
     */
    public boolean syncSpecificExpenseRecords(String recordId) {
        boolean result = true;
        String where = "RECORD_ID";
        String[] whereArgs = {recordId};
        Cursor cursor =
                getContentResolver().query(ExpenseRecordContract.CONTENT_URI, null, where, whereArgs, null, null);
        if (cursor.moveToFirst()) {
            String id;
            do {
                // The id is always the requested RECORD_ID value, never the row's own _id.
                id = recordId;
                JSONObject json = cursorToExpenseRecordJSON(cursor);
                uploadExpenseRecord(id, json);
            } while (cursor.moveToNext());
        } else {
            result = false;
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }

    /**
     * Expense counterpart of syncTimeRecords: true only when at least one pending row was queued.
     */
    private boolean syncExpenseRecords() {
        boolean result = true;
        String pendingSelection = "PENDING";
        String[] pendingArgs = {"1"};
        Cursor cursor =
                getContentResolver().query(ExpenseRecordContract.CONTENT_URI, null, pendingSelection, pendingArgs, null, null);
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                JSONObject json = cursorToExpenseRecordJSON(cursor);
                uploadExpenseRecord(id, json);
            } while (cursor.moveToNext());
        } else {
            result = false;
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }

    /**
     * Builds the expense request body. Its key names differ from the time body (for example
     * MatterRef and Notes instead of matterReferenceNo and note). Amount, VAT percentage and
     * vat_enabled are read without a null check.
     */
    private JSONObject cursorToExpenseRecordJSON(Cursor cursor) {
        String sourceID = cursor.getString(cursor.getColumnIndex("_id"));
        int matterRefIndex = cursor.getColumnIndex("matter_ref");
        int amountIndex = cursor.getColumnIndex("amount");
        int vatPercentageIndex = cursor.getColumnIndex("vat_percentage");
        int vatEnabledIndex = cursor.getColumnIndex("vat_enabled");
        int selectedDateIndex = cursor.getColumnIndex("selected_date");
        int feeEarnerIndex = cursor.getColumnIndex("fee_earner");
        int noteIndex = cursor.getColumnIndex("note");
        int longitudeIndex = cursor.getColumnIndex("longitude");
        int latitudeIndex = cursor.getColumnIndex("latitude");

        String matterReferenceNo = cursor.getString(matterRefIndex);
        double amount = cursor.getDouble(amountIndex);
        double vat = cursor.getDouble(vatPercentageIndex);
        int vatEnabled = cursor.getInt(vatEnabledIndex);
        // the selected date is stored in seconds
        Date date = new Date(cursor.getLong(selectedDateIndex) * 1000L);
        String mExpenseDate = DateUtil.getRemoteFormattedLongDateString(date);
        String feeEarner = cursor.getString(feeEarnerIndex);
        String note = null;
        if (!cursor.isNull(noteIndex)) {
            note = cursor.getString(noteIndex);
        } else {
            note = " ";
        }
        double latitude = 0d;
        if (!cursor.isNull(latitudeIndex)) {
            latitude = cursor.getDouble(latitudeIndex);
        }
        double longitude = 0d;
        if (!cursor.isNull(longitudeIndex)) {
            longitude = cursor.getDouble(longitudeIndex);
        }
        JSONObject obj = new JSONObject();
        try {
            // BigDecimal.valueOf keeps the double's shortest decimal form, so 0.1 is sent as 0.1.
            obj.put("Amount", BigDecimal.valueOf(amount));
            // Unlike Amount, the VAT percentage is put as a plain double.
            obj.put("VATPercentage", vat);
            obj.put("mExpenseDate", mExpenseDate);
            obj.put("FeeEarner", feeEarner);
            // Only a stored value of exactly 1 becomes true. Any other value, for example 0 or 2,
            // is sent as false.
            obj.put("IsVatEnabled", vatEnabled == 1);
            obj.put("MatterRef", matterReferenceNo);
            obj.put("Notes", note);
            obj.put("sourceID", sourceID);
            // Same rule as for time records: zero coordinates are omitted from the body.
            if (latitude != 0) {
                obj.put("Latitude", latitude);
            }
            if (longitude != 0) {
                obj.put("Longitude", longitude);
            }

        } catch (JSONException ex) {
            // As with time records, the partly filled object is still returned and uploaded.
            ex.printStackTrace();
        }
        return obj;
    }


    /**
     * Queues one POST for a time record. The count is raised before any asynchronous work, so it
     * cannot reach zero while this upload is still outstanding. Every path that follows lowers it
     * exactly once: the response handler's finally block, the error handler, or the IOException
     * catch.
     */
    private void uploadTimeRecord(String id, JSONObject obj) {
        // The base URL is read from the current user on each call, so uploads always go to that
        // user's configured API.
        final String url = UserInfoManager.getInstance(getApplicationContext()).getUser().getWebAPIBaseURL() + WebAPIConstants.SAVE_TIME_URL;
        String failureMessage = getString(R.string.sync_time_record_failed);
        Log.d(TAG, "Request - " + url);
        Log.d(TAG, "obj - " + obj);
        incrementRequestCount();
        try {
            new WebAPIRequest(getApplicationContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    // The count goes up when the upload is set up, before this runnable runs.
                    // Each queued request lowers it exactly once, in either its response or its
                    // error callback.

                    WebApiJsonObjectRequest request = new WebApiJsonObjectRequest(Request.Method.POST, url, obj, getApplicationContext(), TAG, response -> {
                        try {
                            Log.d(TAG, "response: " + response.toString());
                            // The wrapper is given the URL and the failure text, and its isSuccess
                            // result decides whether the body is examined at all.
                            SpitfireWAResponse<JSONObject> spitfireResponse = new SpitfireWAResponse<>(url, response, getApplicationContext(), failureMessage);
                            if (spitfireResponse.isSuccess()) {
                                JSONObject json = spitfireResponse.getJson();
                                // A null body or a missing message key posts a failure event and
                                // flags the batch, but writes no error into the row.
                                if (json != null && json.has(WebAPIConstants.SAVE_TIME_MESSAGE)) {
                                    String responseMessage = json.getString(WebAPIConstants.SAVE_TIME_MESSAGE);
                                    // Only a "Succeeded" message, ignoring case and surrounding
                                    // spaces, marks the row as uploaded. Any other message leaves
                                    // the row untouched and turns the batch into an error.
                                    if (responseMessage.trim().equalsIgnoreCase("Succeeded")) {
                                        ContentValues values = new ContentValues();
                                        values.put("pending", 0);
                                        // The cast picks the String overload of put, so the error
                                        // column is stored as NULL.
                                        values.put("error", (String) null);
                                        values.put("modified_date", DateUtil.getSystemUnixTime());
                                        String where = "_id= ?";
                                        String[] whereArgs = {id};
                                        // Updates by _id. On the single-record path the id here is
                                        // the RECORD_ID value passed to syncSpecificTimeRecords.
                                        db.update("time_records", values, where, whereArgs);

                                        EventBus.getDefault().post(new TimeRecordSuccessEvent(id));
                                    } else {
                                        requestError = true;
                                    }
                                } else {
                                    requestError = true;
                                    EventBus.getDefault().post(new TimeRecordFailureEvent(id,
                                            ErrorParser.parse(getString(R.string.error), getString(R.string.response_not_valid) + " - " + getString(R.string.time_record_upload_failed))));
                                }
                            } else {
                                requestError = true;
                                EventBus.getDefault().post(new TimeRecordFailureEvent(id,
                                        ErrorParser.parse(getString(R.string.error), getString(R.string.response_not_valid) + " - " + getString(R.string.time_record_upload_failed))));
                            }
                        } catch (JSONException ex) {
                            // Thrown by getString on the message key; the row gets the parsed
                            // error text and requestError is set inside updateTimeRecordWithError.
                            ex.printStackTrace();
                            ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(getApplicationContext(), ex);
                            updateTimeRecordWithError(id, errorMessage);
                        } finally {
                            // In finally, so the count drops once whichever branch ran, including
                            // the JSONException path.
                            decrementRequestCount();
                        }
                    }, error -> {
                        // Volley calls this handler instead of the response handler when the
                        // request fails, so it must lower the count itself.
                        ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(getApplicationContext(), error);
                        updateTimeRecordWithError(id, errorMessage);
                        decrementRequestCount();
                    });
                    request.setRetryPolicy(new WebApiRetryPolicy(50000, 2));
                    // Every upload in this service is queued with the same tag.
                    RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            }).start();
        } catch (IOException e) {
            // If WebAPIRequest throws, no request was queued. The row is marked failed and the
            // count lowered at once, so the run can still finish.
            ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(getApplicationContext(), e);
            Log.d(TAG, errorMessage.getSummary());
            updateTimeRecordWithError(id, errorMessage);
            decrementRequestCount();
        }
    }

    /**
     * Mirrors uploadTimeRecord for expenses: it uses the expense URL, message key, table and
     * events, with the same counting rule of one increment here and exactly one decrement per
     * path.
     */
    private void uploadExpenseRecord(String id, JSONObject obj) {
        final String url = UserInfoManager.getInstance(getApplicationContext()).getUser().getWebAPIBaseURL() + WebAPIConstants.SAVE_EXPENSE_URL;
        String failureMessage = getString(R.string.sync_expense_record_failed);
        Log.d(TAG, "uploadExpenseRecord - Request - " + url);
        Log.d(TAG, "uploadExpenseRecord - obj - " + obj);
        incrementRequestCount();
        try {
            new WebAPIRequest(getApplicationContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    WebApiJsonObjectRequest request = new WebApiJsonObjectRequest(Request.Method.POST, url, obj, getApplicationContext(), TAG, response -> {
                        Log.d(TAG, "response: " + response.toString());
                        try {
                            SpitfireWAResponse<JSONObject> spitfireResponse = new SpitfireWAResponse<>(url, response, getApplicationContext(), failureMessage);
                            if (spitfireResponse.isSuccess()) {
                                JSONObject json = spitfireResponse.getJson();
                                if (json != null && json.has(WebAPIConstants.SAVE_EXPENSE_MESSAGE)) {
                                    String responseMessage = json.getString(WebAPIConstants.SAVE_EXPENSE_MESSAGE);
                                    // Only "Succeeded", ignoring case and surrounding spaces,
                                    // marks the expense row as uploaded.
                                    if (responseMessage.trim().equalsIgnoreCase("Succeeded")) {
                                        ContentValues values = new ContentValues();
                                        values.put("pending", 0);
                                        values.put("error", (String) null);
                                        values.put("modified_date", DateUtil.getSystemUnixTime());
                                        String where = "_id= ?";
                                        String[] whereArgs = {id};
                                        db.update("expense_records", values, where, whereArgs);

                                        EventBus.getDefault().post(new ExpenseRecordSuccessEvent(id));
                                    } else {
                                        // An unaccepted message flags the batch but posts no event
                                        // and leaves the row as it was, unlike the missing-key
                                        // branch below.
                                        requestError = true;
                                    }
                                } else {
                                    requestError = true;
                                    EventBus.getDefault().post(new ExpenseRecordFailureEvent(id,
                                            ErrorParser.parse(getString(R.string.error), getString(R.string.response_not_valid) + " - " + getString(R.string.expense_record_upload_failed))));
                                }
                            } else {
                                requestError = true;
                                EventBus.getDefault().post(new ExpenseRecordFailureEvent(id,
                                        ErrorParser.parse(getString(R.string.error), getString(R.string.response_not_valid) + " - " + getString(R.string.expense_record_upload_failed))));
                            }
                        } catch (JSONException ex) {
                            // The row gets the parsed error text; the finally block still lowers
                            // the count.
                            ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(getApplicationContext(), ex);
                            updateExpenseRecordWithError(id, errorMessage);
                        } finally {
                            decrementRequestCount();
                        }
                    }, error -> {
                        // Request failure: the row is marked failed before the count is lowered,
                        // so listeners see requestError already set.
                        ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(getApplicationContext(), error);
                        Log.d(TAG, errorMessage.getSummary());
                        updateExpenseRecordWithError(id, errorMessage);
                        decrementRequestCount();
                    });
                    request.setRetryPolicy(new WebApiRetryPolicy(50000, 2));
                    RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            }).start();
        } catch (IOException e) {
            // Nothing was queued, so the row is marked failed and the count released here.
            ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(getApplicationContext(), e);
            Log.d(TAG, errorMessage.getSummary());
            updateExpenseRecordWithError(id, errorMessage);
            decrementRequestCount();
        }
    }

    /**
     * Sets requestError for the current run and writes the detail text into the row, or the
     * summary when there is no detail. pending is left unchanged, so the row still matches the
     * next syncRecords query. The full ErrorMessage then goes out in a failure event.
     */
    private void updateExpenseRecordWithError(final String id, ErrorParser.ErrorMessage errorMessage) {
        requestError = true;
        String errorText;
        if (errorMessage.getDetails() == null) {
            errorText = errorMessage.getSummary();
        } else {
            errorText = errorMessage.getDetails();
        }
        ContentValues values = new ContentValues();
        values.put("error", errorText);
        values.put("modified_date", DateUtil.getSystemUnixTime());
        String where = "_id= ?";
        String[] whereArgs = {id};
        db.update("expense_records", values, where, whereArgs);

        EventBus.getDefault().post(new ExpenseRecordFailureEvent(id, errorMessage));
    }

    /**
     * Time-record counterpart of updateExpenseRecordWithError: it sets requestError, stores
     * details or else the summary, keeps pending as it was and posts a TimeRecordFailureEvent.
     */
    private void updateTimeRecordWithError(final String id, ErrorParser.ErrorMessage errorMessage) {
        requestError = true;
        String errorText;
        if (errorMessage.getDetails() == null) {
            errorText = errorMessage.getSummary();
        } else {
            errorText = errorMessage.getDetails();
        }
        ContentValues values = new ContentValues();
        values.put("error", errorText);
        values.put("modified_date", DateUtil.getSystemUnixTime());
        String where = "_id= ?";
        String[] whereArgs = {id};
        db.update("time_records", values, where, whereArgs);

        EventBus.getDefault().post(new TimeRecordFailureEvent(id, errorMessage));
    }

    /**
     * Base of the EventBus events. It carries the id that was used to update the row: the _id on
     * the pending-sync path, or the requested RECORD_ID value on the single-record path.
     */
    public static class RecordEvent {

        final String recordId;

        /**
         * Package-private, so only code in this package creates these events.
         */
        RecordEvent(String recordId) {
            this.recordId = recordId;
        }

        public String getRecordId() {
            return recordId;
        }

    }

    /**
     * Posted after a time row has been cleared of its pending flag and error.
     */
    public static class TimeRecordSuccessEvent extends RecordEvent {
        TimeRecordSuccessEvent(String id) {
            super(id);
        }
    }

    /**
     * Posted when a time upload fails or its response is not valid. When the request itself
     * failed, it is posted after the error has been written to the row.
     */
    public static class TimeRecordFailureEvent extends RecordEvent {

        private final ErrorParser.ErrorMessage errorMessage;

        TimeRecordFailureEvent(String id, ErrorParser.ErrorMessage errorMessage) {
            super(id);
            this.errorMessage = errorMessage;
        }

        public ErrorParser.ErrorMessage getErrorMessage() {
            return errorMessage;
        }
    }

    /**
     * Posted after an expense row has been cleared of its pending flag and error.
     */
    public static class ExpenseRecordSuccessEvent extends RecordEvent {
        ExpenseRecordSuccessEvent(String id) {
            super(id);
        }
    }

    /**
     * Posted when an expense upload fails or its response is not valid, carrying the parsed error
     * for display.
     */
    public static class ExpenseRecordFailureEvent extends RecordEvent {

        private final ErrorParser.ErrorMessage errorMessage;

        ExpenseRecordFailureEvent(String id, ErrorParser.ErrorMessage errorMessage) {
            super(id);
            this.errorMessage = errorMessage;
        }

        public ErrorParser.ErrorMessage getErrorMessage() {
            return errorMessage;
        }
    }

}
