/*
 * Holds the shared constants for the crime feature. These cover preference keys and file names for
 * rate syncing, intent extra keys, the request codes passed to startActivityForResult and matched
 * in onActivityResult, the mileage rate choices, and a date pattern for the web API. It also
 * provides a helper that builds the path to the app's internal files directory.
 */
package uk.co.zenvevio.dpsmobile.crime;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;

public class CrimeConstants {

    public static final String RATE_SYNC_TIME = "RatesSyncTime";
    public static final String RATE_CHANGE_PERCENTAGE_JSON = "RatesChangePercentageJson";
    public static final int RATE_SYNC_FREQUENCY = 1;
    public static final String RATE_ZIP_FOLDER_NAME = "RatesNew";
    /**
     * Both names come from the folder name, giving "RatesNew.zip" and "RatesNew.json".
     */
    public static final String RATE_ZIP_FILE_NAME = RATE_ZIP_FOLDER_NAME + ".zip";
    public static final String RATE_JSON_FILE_NAME = RATE_ZIP_FOLDER_NAME + ".json";

    public static final String ID = "Id";
    public static final String USER_ID = "UserId";
    public static final String USER_RATE = "UserRate";
    /**
     * The four request codes are distinct, so onActivityResult can tell which picker returned.
     */
    public static final int CLIENT_SEARCH_REQUEST_CODE = 1;
    public static final int MATTER_SEARCH_REQUEST_CODE = 2;
    public static final int FEE_EARNER_REQUEST_CODE = 3;
    public static final int POLICE_STATION_REQUEST_CODE = 4;
    public static final String[] mileageRates = new String[]{"0.25", "0.45"};
    /**
     * This is an index into mileageRates, so 1 selects "0.45".
     */
    public static final int defaultMileageRateSelection = 1;
    public static final int CRIME_APP_ID = 3;
    public static final String POLICE_STATION_CODE = "PoliceStationCode";
    public static final String POLICE_STATION_NAME = "PoliceStationName";
    public static final String CRIME_PREFERENCE = "crime_details";
    public static final String CRIME_MATTER_CODE = "CR";
    public static final String CRIME_JOB_ID = "CrimeJobId";
    public static final String DATE_FORMAT_IN_WEB_API = "dd/MM/yyyy HH:mm:ss";

    @NonNull
    public static String getSandBoxPath(Context context) {
        ContextWrapper contextWrapper = new ContextWrapper(context); //Help in fetching internal storage of app
        // A trailing slash is added so callers can append a file name such as RATE_ZIP_FILE_NAME
        // directly.
        return contextWrapper.getFilesDir().getPath() + "/";
    }

}
