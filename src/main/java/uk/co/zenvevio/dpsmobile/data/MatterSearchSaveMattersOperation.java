/*
 * Merges a list of Matter objects into the local "matters" table, and converts JSON arrays into
 * such lists. run loads every stored _id, then for each matter updates the row whose id matches,
 * trimmed and ignoring case, or inserts a new row. sort_order starts at 0 for the recent list, or
 * after the existing rows otherwise, and advances once per matter. There is no list of refs saved
 * in this run, so a ref that appears twice is written twice. The success or error callback fires
 * once run finishes.
 */
package uk.co.zenvevio.dpsmobile.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.data.models.Matter;
import uk.co.zenvevio.dpsmobile.helper.DateUtil;

/**
 * Saves a group of matters in the database, the class requires:
 * @param listener   The listener waiting for the callback to respond to.
 * @param matters      An arraylist of matters that will be stored in the database
 * @param context    The app or app activity context
 */
public class MatterSearchSaveMattersOperation extends DataSaveOperation {
    private final Listener listener;
    private final ErrorListener errorListener;
    private final ArrayList<Matter> matters;
    private final Context context;
    private static final String TAG = "MatterSearchSaveMattersOperation";
    /**
     * True makes sort_order start at 0; false starts it after the rows already stored.
     */
    private final boolean recentMatters;

    public MatterSearchSaveMattersOperation(ArrayList<Matter> addedMatters, Context context, boolean recentMatters, Listener listener, ErrorListener errorListener) {
        this.matters = addedMatters;
        this.context = context.getApplicationContext();
        this.recentMatters = recentMatters;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    public void run() {
        // getReadableDatabase normally returns a writable handle, which the update and insert
        // calls below need.
        SQLiteDatabase db = DbHelper.getInstance(context).getReadableDatabase();
        try {
            Cursor savedMattersCursor = db.query("matters", new String[]{"_id"}, null, null,
                    null, null, null);

            //Get a list of Id's to compare the matters added this time.
            ArrayList<String> oldMatters = new ArrayList<String>();
            // On an empty table oldMatters stays empty, so every matter takes the insert path.
            if (savedMattersCursor.moveToFirst()) {
                int columnIndex = savedMattersCursor.getColumnIndex("_id");
                do {
                    oldMatters.add(savedMattersCursor.getString(columnIndex));
                } while (savedMattersCursor.moveToNext());
            }

            if (!savedMattersCursor.isClosed()) {
                savedMattersCursor.close();
            }

            int sortOrder;

            if (recentMatters) {
                sortOrder = 0;
            } else {
                // Example: with 3 stored matters and recentMatters false, the matters in the list
                // get sort_order 3, 4, 5 and so on.
                sortOrder = oldMatters.size();
            }

            for (int i = 0; i < matters.size(); i++) {
                Matter matter = matters.get(i);
                // The converter sets this to null when matterReferenceNo is missing. A null ref
                // then throws NullPointerException at trim as soon as there is a stored id to
                // compare, which ends run through errorListener.
                String matterIdRef = matter.getMatterReferenceNo();
                String uniqueId = null;
                ListIterator iterator = oldMatters.listIterator();
                while (iterator.hasNext()){
                    String oldMatterRef = (String) iterator.next();
                    if (matterIdRef.trim().equalsIgnoreCase(oldMatterRef.trim())){
                        //the matter is already stored: update its row and break
                        ContentValues values = new ContentValues();
                        values.put("matter_details", matter.getMatterDetails());
                        values.put("matter_rate_cat_id", matter.getMatterRateCatId());
                        values.put("rate_type", matter.getRateType());
                        values.put("fee_earner", matter.getFeeEarner());
                        values.put("is_time_recoding_enabled", matter.isTimeRecordingEnabled() ? 1 : 0);
                        values.put("sort_order", sortOrder);
                        values.put("offline", 1);
                        values.put("modified_date", DateUtil.getSystemUnixTime());
                        values.put("FileID", matter.getFileId());
                        values.put("BranchID", matter.getBranchId());
                        values.put("AppID", matter.getAppId());
                        values.put("UFNValue", matter.getUfnValue());
                        values.put("ClientName", matter.getClientName());
                        values.put("AppCode", matter.getAppCode());
                        values.put("EBilling", matter.geteBilling());
                        values.put("is_legal_aid", matter.isLegalAid() ? 1 : 0);
                        values.put("status", matter.getCrimeClassStatus());
                        String where = "_id" + "= ?";
                        // The stored spelling of the id is used so the where clause matches the
                        // row's exact _id.
                        String[] selectionArgs = {oldMatterRef};
                        db.update("matters", values, where, selectionArgs); //update database
                        // Once a stored id is matched it is removed. A second copy of the same ref
                        // later in the list finds no stored match and goes to insert.
                        iterator.remove(); //we will compare it less now
                        uniqueId = oldMatterRef;
                        break;
                    }
                }
                // The insert uses the reference number untrimmed as _id. The insert returns -1
                // instead of throwing if it fails.
                if (uniqueId == null){
                    ContentValues values = new ContentValues();
                    values.put("_id", matter.getMatterReferenceNo());
                    values.put("matter_details", matter.getMatterDetails());
                    values.put("matter_rate_cat_id", matter.getMatterRateCatId());
                    values.put("rate_type", matter.getRateType());
                    values.put("fee_earner", matter.getFeeEarner());
                    values.put("is_time_recoding_enabled", matter.isTimeRecordingEnabled() ? 1 : 0);
                    values.put("sort_order", sortOrder);
                    values.put("offline", 1);
                    values.put("modified_date", DateUtil.getSystemUnixTime());
                    values.put("FileID", matter.getFileId());
                    values.put("BranchID", matter.getBranchId());
                    values.put("AppID", matter.getAppId());
                    values.put("UFNValue", matter.getUfnValue());
                    values.put("ClientName", matter.getClientName());
                    values.put("AppCode", matter.getAppCode());
                    values.put("EBilling", matter.geteBilling());
                    values.put("is_legal_aid", matter.isLegalAid() ? 1 : 0);
                    values.put("status", matter.getCrimeClassStatus());
                    db.insert("matters", null, values);
                }
                // This runs for every matter, updated or inserted, so positions follow the list
                // order with no gaps.
                sortOrder++;
            }
            listener.onSave();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            errorListener.onError(e);
        }
    }

    /**
     * Builds Matter objects from a JSON array. A null or missing key becomes null for text fields
     * and 0 for the numeric ids. isLegalAid is set only when present, so otherwise Matter's
     * default stays. Rate type, the time-recording flag and the crime class status are never read
     * here, so they also keep Matter's defaults. A JSONException stops the loop, and the method
     * returns the matters converted up to that point instead of throwing.
     */
    public static ArrayList<Matter> MatterJsonArrayToArrayList(JSONArray jsonArray){
        ArrayList<Matter> mMatters = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Matter matter = new Matter();
                JSONObject fileObject = jsonArray.getJSONObject(i);
                matter.setMatterReferenceNo(fileObject.isNull("matterReferenceNo") ? null : fileObject.getString("matterReferenceNo"));
                matter.setMatterDetails(fileObject.isNull("matterDetails") ? null : fileObject.getString("matterDetails"));
                // The JSON key rateCategory fills the matter's rate category id.
                matter.setMatterRateCatId(fileObject.isNull("rateCategory") ? null : fileObject.getString("rateCategory"));
                matter.setFeeEarner(fileObject.isNull("feeEarner") ? null : fileObject.getString("feeEarner"));
                matter.setFileId(fileObject.isNull("fileID") ? 0 : fileObject.getInt("fileID"));
                matter.setBranchId(fileObject.isNull("branchID") ? 0 : fileObject.getInt("branchID"));
                matter.setAppId(fileObject.isNull("appID") ? 0 : fileObject.getInt("appID"));
                matter.setUfnValue(fileObject.isNull("ufnValue") ? null : fileObject.getString("ufnValue"));
                matter.setClientName(fileObject.isNull("clientName") ? null : fileObject.getString("clientName"));
                matter.setAppCode(fileObject.isNull("app_Code") ? null : fileObject.getString("app_Code"));
                matter.seteBilling(fileObject.isNull("eBilling") ? null : fileObject.getString("eBilling"));
                if (!fileObject.isNull("isLegalAid")) {
                    matter.setLegalAid(fileObject.getBoolean("isLegalAid"));
                }
                mMatters.add(matter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mMatters;
    }
}
