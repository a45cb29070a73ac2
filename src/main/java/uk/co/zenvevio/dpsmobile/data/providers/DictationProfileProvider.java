/*
 * Serves the dictation profile table through TableProvider at CONTENT_URI, and a query that gives
 * no sort order gets DictationProfileContract.DEFAULT_SORT.
 */
package uk.co.zenvevio.dpsmobile.data.providers;

import android.net.Uri;

import uk.co.zenvevio.dpsmobile.data.contracts.DictationProfileContract;

/**
 * Dictation job profiles, read back by dictationJobId.
 */
public class DictationProfileProvider extends TableProvider {

    public static final String AUTHORITY = "uk.co.zenvevio.dpsmobile.DictationProfileProvider";
    /**
     * Built from the same authority and table the constructor registers, so this is the only URI
     * the provider accepts; any other throws IllegalArgumentException.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DictationProfileContract.TABLE);

    public DictationProfileProvider() {
        super(AUTHORITY, DictationProfileContract.TABLE, DictationProfileContract.DEFAULT_SORT);
    }
}
