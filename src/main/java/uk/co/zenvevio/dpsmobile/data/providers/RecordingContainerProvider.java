/*
 * Serves the recording container table through TableProvider at CONTENT_URI, rejecting any other
 * URI.
 */
package uk.co.zenvevio.dpsmobile.data.providers;

import android.net.Uri;

import uk.co.zenvevio.dpsmobile.data.contracts.RecordingContainerContract;

/**
 * Audio containers of dictation jobs, one per job.
 */
public class RecordingContainerProvider extends TableProvider {

    public static final String AUTHORITY = "uk.co.zenvevio.dpsmobile.RecordingContainerProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + RecordingContainerContract.TABLE);

    public RecordingContainerProvider() {
        // With a null default sort, a query without its own sort order has no ORDER BY, so SQLite
        // returns rows in no guaranteed order.
        super(AUTHORITY, RecordingContainerContract.TABLE, null);
    }
}
