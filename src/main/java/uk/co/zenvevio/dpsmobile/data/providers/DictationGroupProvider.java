/*
 * Serves the dictation group table through TableProvider under its own authority. CONTENT_URI is
 * built from that authority and the table name, and rows come back in the contract's default sort.
 */
package uk.co.zenvevio.dpsmobile.data.providers;

import android.net.Uri;

import uk.co.zenvevio.dpsmobile.data.contracts.DictationGroupContract;

/**
 * Groups a dictation can be sent to.
 */
public class DictationGroupProvider extends TableProvider {

    public static final String AUTHORITY = "uk.co.zenvevio.dpsmobile.DictationGroupProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DictationGroupContract.TABLE);

    public DictationGroupProvider() {
        super(AUTHORITY, DictationGroupContract.TABLE, DictationGroupContract.DEFAULT_SORT);
    }
}
