package uk.co.zenvevio.dpsmobile.data.providers;

import android.net.Uri;

import uk.co.zenvevio.dpsmobile.data.contracts.RecordingTrackContract;

/**
 * Audio tracks of a container. Tracks come back in sequence order, since a track's sequence is its
 * place in the container's track list.
 */
public class RecordingTrackProvider extends TableProvider {

    public static final String AUTHORITY = "uk.co.zenvevio.dpsmobile.RecordingTrackProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + RecordingTrackContract.TABLE);

    public RecordingTrackProvider() {
        super(AUTHORITY, RecordingTrackContract.TABLE, RecordingTrackContract.Column.SEQUENCE + " ASC",
                RecordingTrackContract.CONTENT_TYPE_DIR);
    }
}
