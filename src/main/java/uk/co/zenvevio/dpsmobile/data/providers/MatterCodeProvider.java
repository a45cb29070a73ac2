/*
 * Serves the matter code table through TableProvider at CONTENT_URI, rejecting any other URI.
 */
package uk.co.zenvevio.dpsmobile.data.providers;

import android.net.Uri;

import uk.co.zenvevio.dpsmobile.data.contracts.MatterCodeContract;

/**
 * Matter codes downloaded from the server.
 */
public class MatterCodeProvider extends TableProvider {

    public static final String AUTHORITY = "uk.co.zenvevio.dpsmobile.MatterCodeProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + MatterCodeContract.TABLE);

    public MatterCodeProvider() {
        // MatterCodeContract.DEFAULT_SORT applies only when the caller passes no sort order of its
        // own.
        super(AUTHORITY, MatterCodeContract.TABLE, MatterCodeContract.DEFAULT_SORT);
    }
}
