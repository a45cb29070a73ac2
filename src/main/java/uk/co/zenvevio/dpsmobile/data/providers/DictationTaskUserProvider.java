/*
 * Serves the DPS task user table through TableProvider at CONTENT_URI, with
 * DictationDPSTaskUserContract.DEFAULT_SORT when a query names no order.
 */
package uk.co.zenvevio.dpsmobile.data.providers;

import android.net.Uri;

import uk.co.zenvevio.dpsmobile.data.contracts.DictationDPSTaskUserContract;

/**
 * Users a DPS task can be created for.
 */
public class DictationTaskUserProvider extends TableProvider {

    public static final String AUTHORITY = "uk.co.zenvevio.dpsmobile.DictationTaskUserProvider";
    /**
     * Only this directory URI matches, so a URI with a row id appended, such as the one insert
     * returns, is rejected by query, update and delete.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DictationDPSTaskUserContract.TABLE);

    public DictationTaskUserProvider() {
        super(AUTHORITY, DictationDPSTaskUserContract.TABLE, DictationDPSTaskUserContract.DEFAULT_SORT);
    }
}
