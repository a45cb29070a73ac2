/*
 * Loads one matter and one client from local SQLite tables by their references at construction,
 * and exposes their display text plus a selected activity that can change later. Each lookup
 * queries the "matters" or "clients" table by _id and copies the columns of the first matching row
 * into a model object. The field stays null when the reference is null or no row matches. The
 * loaded models are final and are parcelled together with the references, so a restored instance
 * makes no database queries.
 */
package uk.co.zenvevio.dpsmobile.data.viewmodels;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.data.models.Activity;
import uk.co.zenvevio.dpsmobile.data.models.Client;
import uk.co.zenvevio.dpsmobile.data.models.Matter;

public class CrimeViewModel implements Parcelable {
    public static final Parcelable.Creator<CrimeViewModel> CREATOR
            = new Parcelable.Creator<CrimeViewModel>() {
        public CrimeViewModel createFromParcel(Parcel in) {
            return new CrimeViewModel(in);
        }

        public CrimeViewModel[] newArray(int size) {
            return new CrimeViewModel[size];
        }
    };
    private static final String TAG = CrimeViewModel.class.getSimpleName();
    private final String clientRef;
    private final String matterRef;
    private final Matter matter;
    private final Client client;
    private Activity selectedActivity;

    public CrimeViewModel(Context context, String clientRef, String matterRef) {
        this.clientRef = clientRef;
        this.matterRef = matterRef;
        // Both lookups run synchronously on the calling thread while the object is constructed.
        this.matter = getMatter(context.getApplicationContext(), matterRef);
        this.client = getClient(context.getApplicationContext(), clientRef);
    }

    public String getClientRef() {
        return clientRef;
    }

    public String getMatterRef() {
        return matterRef;
    }

    /**
     * Returns an empty string rather than null when no client row was found.
     */
    public String getClientName() {
        String clientName = "";

        if (client != null)
            clientName = client.getClientName();

        return clientName;
    }

    public String getMatterDetails() {
        String matterDetails = "";
        if (matter != null) {
            matterDetails = matter.getMatterDetails();
        }

        return matterDetails;
    }

    public Activity getSelectedActivity() {
        return selectedActivity;
    }

    public void setSelectedActivity(Activity selectedActivity) {
        this.selectedActivity = selectedActivity;
    }

    /**
     * Returns the DbHelper instance's readable database; both lookups below only run queries.
     */
    private SQLiteDatabase getWritableDatabase(Context context) {
        return DbHelper.getInstance(context).getReadableDatabase();
    }

    /**
     * A null reference skips the query and returns null, as does a reference with no matching row;
     * only the first row of the result is read.
     */
    private Matter getMatter(Context context, String matterRef) {
        SQLiteDatabase db = getWritableDatabase(context.getApplicationContext());
        Matter matter = null;
        if (matterRef != null) {
            Cursor cursor = db.query("matters", null, "_id=?", new String[]{matterRef}, null, null, null);

            if (cursor.moveToFirst()) {
                String clientRef = null;
                int clientRefIndex = cursor.getColumnIndex("client_ref");

                // Text columns holding SQL NULL are kept as Java null rather than read with
                // getString.
                if (!cursor.isNull(clientRefIndex))
                    clientRef = cursor.getString(clientRefIndex);

                String matterDetails = null;
                int matterDetailsIndex = cursor.getColumnIndex("matter_details");
                if (!cursor.isNull(matterDetailsIndex))
                    matterDetails = cursor.getString(matterDetailsIndex);

                String matterRateCatID = null;
                int matterRateCatIdIndex = cursor.getColumnIndex("matter_rate_cat_id");
                if (!cursor.isNull(matterRateCatIdIndex))
                    matterRateCatID = cursor.getString(matterRateCatIdIndex);

                String rateType = null;
                int rateTypeIndex = cursor.getColumnIndex("rate_type");
                if (!cursor.isNull(rateTypeIndex))
                    rateType = cursor.getString(rateTypeIndex);

                String rateDescription = null;
                int rateDescriptionIndex = cursor.getColumnIndex("rate_description");
                if (!cursor.isNull(rateDescriptionIndex))
                    rateDescription = cursor.getString(rateDescriptionIndex);

                String feeEarner = null;
                int feeEarnerIndex = cursor.getColumnIndex("fee_earner");
                if (!cursor.isNull(feeEarnerIndex))
                    feeEarner = cursor.getString(feeEarnerIndex);

                // The flag is true only when the column holds exactly 1; any other value gives
                // false.
                boolean timeRecordingEnabled = cursor.getInt(cursor.getColumnIndex("is_time_recoding_enabled")) == 1;
                double wipSum = cursor.getDouble(cursor.getColumnIndex("wip_sum"));
                double wipLimit = cursor.getDouble(cursor.getColumnIndex("wip_limit"));

                matter = new Matter(matterRef, clientRef, matterDetails, matterRateCatID, rateType, rateDescription, feeEarner, timeRecordingEnabled, wipSum, wipLimit);
            }

            // The cursor is closed once the row has been copied, whether or not a row was found.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return matter;
    }

    /**
     * Follows the same pattern as getMatter for the clients table: a null reference or no matching
     * row gives null.
     */
    private Client getClient(Context context, String clientRef) {
        SQLiteDatabase db = getWritableDatabase(context.getApplicationContext());
        Client client = null;

        if (clientRef != null) {
            Cursor cursor = db.query("clients", null, "_id=?", new String[]{clientRef}, null, null, null);

            if (cursor.moveToFirst()) {

                String clientName = null;
                int clientNameIndex = cursor.getColumnIndex("client_name");
                if (!cursor.isNull(clientNameIndex))
                    clientName = cursor.getString(clientNameIndex);

                String companyName = null;
                int companyNameIndex = cursor.getColumnIndex("client_company_name");
                if (!cursor.isNull(companyNameIndex))
                    companyName = cursor.getString(companyNameIndex);

                String email = null;
                int emailIndex = cursor.getColumnIndex("client_email");
                if (!cursor.isNull(emailIndex))
                    email = cursor.getString(emailIndex);

                String postCode = null;
                int postCodeIndex = cursor.getColumnIndex("client_post_code");
                if (!cursor.isNull(postCodeIndex))
                    postCode = cursor.getString(postCodeIndex);

                String telephone = null;
                int telephoneIndex = cursor.getColumnIndex("client_telephone");
                if (!cursor.isNull(telephoneIndex))
                    telephone = cursor.getString(telephoneIndex);

                // Uses the same exactly-1 rule as the matter's time recording flag.
                boolean clientOnHold = cursor.getInt(cursor.getColumnIndex("client_on_hold")) == 1;

                double unpaidBill = cursor.getDouble(cursor.getColumnIndex("unpaid_bill"));

                client = new Client(clientRef, clientName, companyName, email, postCode, telephone, clientOnHold, unpaidBill);
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return client;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the references first, then the matter, client and activity; the parcel constructor
     * must read in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientRef);
        dest.writeString(matterRef);
        dest.writeParcelable(matter, flags);
        dest.writeParcelable(client, flags);
        dest.writeParcelable(selectedActivity, flags);
    }

    /**
     * Restores the models straight from the parcel, without querying the database.
     */
    protected CrimeViewModel(Parcel in) {
        clientRef = in.readString();
        matterRef = in.readString();
        matter = in.readParcelable(Matter.class.getClassLoader());
        client = in.readParcelable(Client.class.getClassLoader());
        selectedActivity = in.readParcelable(Activity.class.getClassLoader());
    }


}
