/*
 * Serves the table of dictation job descriptions through TableProvider. Callers address it by
 * CONTENT_URI, made of this provider's own authority and the table name, and receive rows in the
 * contract's default sort order.
 */
package uk.co.zenvevio.dpsmobile.data.providers;

import android.net.Uri;

import uk.co.zenvevio.dpsmobile.data.contracts.DictationJobDescriptionContract;

/**
 * Job descriptions offered when profiling a dictation.
 */
public class DictationJobDescriptionProvider extends TableProvider {

    public static final String AUTHORITY = "uk.co.zenvevio.dpsmobile.DictationJobDescriptionProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DictationJobDescriptionContract.TABLE);

    public DictationJobDescriptionProvider() {
        super(AUTHORITY, DictationJobDescriptionContract.TABLE, DictationJobDescriptionContract.DEFAULT_SORT);
    }
}
