package uk.co.zenvevio.dpsmobile.data.providers;

import android.database.Cursor;
import android.net.Uri;

import uk.co.zenvevio.dpsmobile.data.contracts.CrimePoliceStationContract;

/**
 * Police stations. A query's selection is the text typed into the search box: it matches the
 * stations whose code or name contains it. A null selection returns every station.
 */
public class CrimePoliceStationProvider extends TableProvider {

    public static final String AUTHORITY = "uk.co.zenvevio.dpsmobile.CrimePoliceStationProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CrimePoliceStationContract.TABLE);

    public CrimePoliceStationProvider() {
        super(AUTHORITY, CrimePoliceStationContract.TABLE, CrimePoliceStationContract.DEFAULT_SORT);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (selection == null) {
            return super.query(uri, projection, null, null, sortOrder);
        }
        String pattern = "%" + selection + "%";
        return super.query(uri, projection,
                CrimePoliceStationContract.Column.CODE + " LIKE ? OR " + CrimePoliceStationContract.Column.NAME + " LIKE ?",
                new String[]{pattern, pattern}, sortOrder);
    }
}
