/*
 * Serves the typist table through TableProvider at CONTENT_URI, the only URI it accepts, with
 * DictationSecretaryContract.DEFAULT_SORT when a query names no order.
 */
package uk.co.zenvevio.dpsmobile.data.providers;

import android.net.Uri;

import uk.co.zenvevio.dpsmobile.data.contracts.DictationSecretaryContract;

/**
 * Typists a dictation can be sent to.
 */
public class DictationSecretaryProvider extends TableProvider {

    public static final String AUTHORITY = "uk.co.zenvevio.dpsmobile.DictationSecretaryProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DictationSecretaryContract.TABLE);

    public DictationSecretaryProvider() {
        // The three-argument constructor makes getType return vnd.android.cursor.dir/ followed by
        // the authority and the table.
        super(AUTHORITY, DictationSecretaryContract.TABLE, DictationSecretaryContract.DEFAULT_SORT);
    }
}
