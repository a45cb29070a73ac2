/*
 * Merges a JSON array of client records into the local "clients" table, then reports success or
 * failure through the two callbacks. run first reads every stored _id into a list. It then walks
 * the array: a ref already saved in this run is skipped, a ref matching a stored id updates that
 * row, and any other ref is inserted. Each saved row gets the next sort_order and is marked
 * offline. All database work happens inside run, so the caller decides which thread it runs on.
 */
package uk.co.zenvevio.dpsmobile.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.helper.DateUtil;

/**
 * Saves a group of clients in the database, the class requires:
 * @param listener   The listener waiting for the callback to respond to.
 * @param clients    A JSON array of clients that will be stored in the database
 * @param context    The app or app activity context
 */
public class MatterSearchSaveClientsOperation extends DataSaveOperation {
    private final Listener listener;
    private final ErrorListener errorListener;
    private final JSONArray clients;
    private final Context context;
    /**
     * Sets where sort_order starts. True starts at 0; false starts after the rows already stored.
     */
    private final boolean recentClients;

    public MatterSearchSaveClientsOperation(JSONArray clients, Context context, boolean recentClients,Listener listener, ErrorListener errorListener) {
        this.clients = clients;
        this.context = context.getApplicationContext();
        this.recentClients = recentClients;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    public void run() {
        // getReadableDatabase normally returns the same writable handle as getWritableDatabase.
        // The updates and inserts below depend on that.
        SQLiteDatabase db = DbHelper.getInstance(context).getReadableDatabase();
        try {
            // Only _id is read, because the stored ids are compared with the incoming ClientRef
            // values.
            Cursor savedClientsCursor = db.query("clients", new String[]{"_id"}, null, null,
                    null, null, null);

            //Get a list of Id's to compare the clients added this time.
            ArrayList<String> oldclients = new ArrayList<String>();
            // On an empty table moveToFirst is false and oldclients stays empty, so every client
            // in the array is inserted.
            if (savedClientsCursor.moveToFirst()) {
                int columnIndex = savedClientsCursor.getColumnIndex("_id");
                do {
                    oldclients.add(savedClientsCursor.getString(columnIndex));
                } while (savedClientsCursor.moveToNext());
            }

            if (!savedClientsCursor.isClosed()) {
                savedClientsCursor.close();
            }
            // Holds the refs saved during this run. If the same ClientRef appears twice in the
            // array, only its first occurrence is written.
            ArrayList<String> addedClients = new ArrayList<>();
            int sortOrder;

            if (recentClients) {
                sortOrder = 0;
            } else {
                // Example: with 5 stored rows and recentClients false, the first client saved gets
                // sort_order 5 and the next gets 6.
                sortOrder = oldclients.size();
            }

            for (int i = 0; i < clients.length(); i++) {
                JSONObject client = clients.getJSONObject(i);
                // getString throws JSONException when ClientRef is missing. The catch below then
                // reports it, and rows already written stay written, because no transaction wraps
                // the loop.
                String clientRef = client.getString("ClientRef");
                String clientsIdToDelete = null;
                for (String addedClientId: addedClients){
                    // Refs are trimmed and compared without case, so " ab1" and "AB1" count as the
                    // same client.
                    if (clientRef.trim().equalsIgnoreCase(addedClientId.trim())){
                        //client id has been saved this time already.
                        clientsIdToDelete = clientRef;
                        break;
                    }
                }
                if (clientsIdToDelete == null){
                    //client id has not yet been saved this time
                    ListIterator iterator = oldclients.listIterator();
                    while (iterator.hasNext()){
                        String clientRefToDelete = clientRef;
                        String clientAlreadyAddedRef = (String) iterator.next();
                        if (clientRefToDelete.trim().equalsIgnoreCase(clientAlreadyAddedRef.trim())){
                            //the client is already stored: update its row and drop its id from the old ids
                            ContentValues values = new ContentValues();
                            // isNull is true for a missing key as well as a JSON null. Either way
                            // the column gets NULL, or 0 / 0.0 for the numeric columns.
                            values.put("client_name", client.isNull("ClientName") ? null : client.getString("ClientName"));
                            values.put("client_company_name", client.isNull("ClientCompanyName") ? null : client.getString("ClientCompanyName"));
                            values.put("client_email", client.isNull("ClientEmail") ? null : client.getString("ClientEmail"));
                            values.put("client_post_code", client.isNull("ClientPostCode") ? null : client.getString("ClientPostCode"));
                            values.put("client_telephone", client.isNull("ClientTelephone") ? null : client.getString("ClientTelephone"));
                            values.put("client_on_hold", client.isNull("ClientOnHold") ? 0 : client.getInt("ClientOnHold"));
                            values.put("unpaid_bill", client.isNull("UnpaidBill") ? 0.0 : client.getDouble("UnpaidBill"));
                            values.put("offline", 1);
                            values.put("sort_order", sortOrder);
                            values.put("modified_date", DateUtil.getSystemUnixTime());
                            // The update uses the stored spelling of the id, so the where clause
                            // matches the row's exact _id even if the incoming ref differs in case
                            // or spaces.
                            String clientRefAdded = clientAlreadyAddedRef;
                            String where = "_id" + "= ?";
                            String[] selectionArgs = {clientRefAdded};
                            db.update("clients", values, where, selectionArgs); //update database
                            addedClients.add(clientAlreadyAddedRef); //remember it so the same ref is not saved twice
                            // Removing the matched id makes later scans shorter, and a stored row
                            // can be matched at most once.
                            iterator.remove();
                            // sort_order advances only when a client is actually written. A
                            // skipped duplicate takes no slot.
                            sortOrder++;
                            clientsIdToDelete = clientAlreadyAddedRef;
                            break;
                        }
                    }
                }
                //the client was neither saved this time nor stored before, so insert it.
                if (clientsIdToDelete == null){
                    ContentValues values = new ContentValues();
                    values.put("_id", client.getString("ClientRef"));
                    values.put("client_name", client.isNull("ClientName") ? null : client.getString("ClientName"));
                    values.put("client_company_name", client.isNull("ClientCompanyName") ? null : client.getString("ClientCompanyName"));
                    values.put("client_email", client.isNull("ClientEmail") ? null : client.getString("ClientEmail"));
                    values.put("client_post_code", client.isNull("ClientPostCode") ? null : client.getString("ClientPostCode"));
                    values.put("client_telephone", client.isNull("ClientTelephone") ? null : client.getString("ClientTelephone"));
                    values.put("client_on_hold", client.isNull("ClientOnHold") ? 0 : client.getInt("ClientOnHold"));
                    values.put("unpaid_bill", client.isNull("UnpaidBill") ? 0.0 : client.getDouble("UnpaidBill"));
                    values.put("offline", 1);
                    values.put("sort_order", sortOrder);
                    values.put("modified_date", DateUtil.getSystemUnixTime());
                    // db.insert signals failure by returning -1 instead of throwing, so a failed
                    // insert never reaches the catch below.
                    db.insert("clients", null, values);
                    addedClients.add(client.getString("ClientRef"));
                    sortOrder++;
                }
            }
            // onSave is called on the thread that ran run, after every client has been handled. An
            // exception thrown from onSave itself is also passed to errorListener.
            listener.onSave();
        } catch (Exception e) {
            errorListener.onError(e);
        }
    }
}
