/*
 * Opens the app's one SQLite database and hands all schema work to one contract per table.
 * getInstance lazily builds a single shared helper on the application context, so every caller
 * works on the same database. SQLiteOpenHelper calls onCreate when the database file does not
 * exist yet, and onUpgrade when the stored version is lower than DB_VERSION. Both hooks forward to
 * the same contracts in the same order, and each contract holds its own create and migration
 * steps.
 */
package uk.co.zenvevio.dpsmobile.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import uk.co.zenvevio.dpsmobile.data.contracts.CrimeFeeEarnerContract;
import uk.co.zenvevio.dpsmobile.data.contracts.CrimePoliceStationContract;
import uk.co.zenvevio.dpsmobile.data.contracts.CrimeTimeJobContract;
import uk.co.zenvevio.dpsmobile.data.contracts.DictationDPSTaskUserContract;
import uk.co.zenvevio.dpsmobile.data.contracts.DictationGroupContract;
import uk.co.zenvevio.dpsmobile.data.contracts.DictationJobContract;
import uk.co.zenvevio.dpsmobile.data.contracts.DictationJobDescriptionContract;
import uk.co.zenvevio.dpsmobile.data.contracts.DictationProfileContract;
import uk.co.zenvevio.dpsmobile.data.contracts.DictationSecretaryContract;
import uk.co.zenvevio.dpsmobile.data.contracts.DictationUrgentLevelContract;
import uk.co.zenvevio.dpsmobile.data.contracts.MatterCodeContract;
import uk.co.zenvevio.dpsmobile.data.contracts.RecordingContainerContract;
import uk.co.zenvevio.dpsmobile.data.contracts.RecordingTrackContract;
import uk.co.zenvevio.dpsmobile.data.tables.ActivityContract;
import uk.co.zenvevio.dpsmobile.data.tables.ClientContract;
import uk.co.zenvevio.dpsmobile.data.tables.ExpenseRecordContract;
import uk.co.zenvevio.dpsmobile.data.tables.MatterContract;
import uk.co.zenvevio.dpsmobile.data.tables.TimeRecordContract;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * This is the database file name; a different name opens a new, empty database, and the rows
     * in the old file are not carried over.
     */
    private static final String DB_NAME = "iTime_DB";
    /**
     * When an installed database has a lower version, for example 10, the next open calls
     * onUpgrade(db, 10, 11). A stored version higher than this goes to onDowngrade, which this
     * class does not override and which throws by default in SQLiteOpenHelper.
     */
    private static final int DB_VERSION = 11;
    private static DbHelper sInstance;

    /**
     * Synchronized so two threads cannot both see null and build two helpers. The application
     * context is kept because the helper lives in a static field and must not hold on to an
     * Activity.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DbHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Private, so the only way to get a helper is getInstance. The null cursor factory means plain
     * SQLite cursors.
     */
    private DbHelper(Context context){
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs once, on the first open of a database that does not exist yet. DictationJobContract is
     * reached through its instance, while the other contracts expose static hooks.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        ActivityContract.onCreate(db);
        ClientContract.onCreate(db);
        MatterContract.onCreate(db);
        TimeRecordContract.onCreate(db);
        ExpenseRecordContract.onCreate(db);
        DictationJobContract.getInstance().onCreate(db);
        DictationProfileContract.onCreate(db);
        DictationJobDescriptionContract.onCreate(db);
        DictationGroupContract.onCreate(db);
        DictationSecretaryContract.onCreate(db);
        DictationUrgentLevelContract.onCreate(db);
        DictationDPSTaskUserContract.onCreate(db);
        RecordingContainerContract.onCreate(db);
        RecordingTrackContract.onCreate(db);
        CrimeFeeEarnerContract.onCreate(db);
        CrimePoliceStationContract.onCreate(db);
        CrimeTimeJobContract.onCreate(db);
        MatterCodeContract.onCreate(db);
    }

    /**
     * Every contract gets the same version pair, for example 10 and 11, and chooses its own
     * migration steps from it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ActivityContract.onUpgrade(db, oldVersion, newVersion);
        ClientContract.onUpgrade(db, oldVersion, newVersion);
        MatterContract.onUpgrade(db, oldVersion, newVersion);
        TimeRecordContract.onUpgrade(db, oldVersion, newVersion);
        ExpenseRecordContract.onUpgrade(db, oldVersion, newVersion);
        DictationJobContract.getInstance().onUpgrade(db, oldVersion, newVersion);
        DictationProfileContract.onUpgrade(db, oldVersion, newVersion);
        DictationJobDescriptionContract.onUpgrade(db, oldVersion, newVersion);
        DictationGroupContract.onUpgrade(db, oldVersion, newVersion);
        DictationSecretaryContract.onUpgrade(db, oldVersion, newVersion);
        DictationUrgentLevelContract.onUpgrade(db, oldVersion, newVersion);
        DictationDPSTaskUserContract.onUpgrade(db, oldVersion, newVersion);
        RecordingContainerContract.onUpgrade(db, oldVersion, newVersion);
        RecordingTrackContract.onUpgrade(db, oldVersion, newVersion);
        CrimeFeeEarnerContract.onUpgrade(db, oldVersion, newVersion);
        CrimePoliceStationContract.onUpgrade(db, oldVersion, newVersion);
        CrimeTimeJobContract.onUpgrade(db, oldVersion, newVersion);
        MatterCodeContract.onUpgrade(db, oldVersion, newVersion);
    }
}
