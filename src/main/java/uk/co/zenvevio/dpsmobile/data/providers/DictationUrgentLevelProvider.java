/*
 * Serves the urgency level table through TableProvider at CONTENT_URI, with
 * DictationUrgentLevelContract.DEFAULT_SORT when a query names no order.
 */
package uk.co.zenvevio.dpsmobile.data.providers;

import android.net.Uri;

import uk.co.zenvevio.dpsmobile.data.contracts.DictationUrgentLevelContract;

/**
 * Urgency levels of a dictation.
 */
public class DictationUrgentLevelProvider extends TableProvider {

    public static final String AUTHORITY = "uk.co.zenvevio.dpsmobile.DictationUrgentLevelProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DictationUrgentLevelContract.TABLE);

    /**
     * Opens no database here, because TableProvider gets the writable database from DbHelper on
     * each query, insert, update or delete.
     */
    public DictationUrgentLevelProvider() {
        super(AUTHORITY, DictationUrgentLevelContract.TABLE, DictationUrgentLevelContract.DEFAULT_SORT);
    }
}
