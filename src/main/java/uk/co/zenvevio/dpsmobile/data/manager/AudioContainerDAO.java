/*
 * Rebuilds an AudioContainer and its tracks from two content providers. getContainerFor first
 * queries the container provider by dictation job UUID, takes the first matching row and reads its
 * format fields. It then queries the track provider by that container's id and adds one AudioTrack
 * per row to the container's original track list. A single instance, held in a static field and
 * bound to the application context, serves every caller.
 */
package uk.co.zenvevio.dpsmobile.data.manager;

import android.content.Context;
import android.database.Cursor;

import uk.co.zenvevio.dpsmobile.data.contracts.RecordingContainerContract;
import uk.co.zenvevio.dpsmobile.data.contracts.RecordingTrackContract;
import uk.co.zenvevio.dpsmobile.data.providers.RecordingContainerProvider;
import uk.co.zenvevio.dpsmobile.data.providers.RecordingTrackProvider;
import uk.co.zenvevio.dpsmobile.dictation.recorder.container.AudioContainer;
import uk.co.zenvevio.dpsmobile.dictation.recorder.container.AudioTrack;

public class AudioContainerDAO {
    private Context context;
    private static AudioContainerDAO instance;

    /**
     * Keeps the application context rather than the caller's, so the static instance does not hold
     * on to an activity.
     */
    private AudioContainerDAO(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Creates the instance on the first call; later calls ignore their context argument and return
     * the same object.
     */
    public static AudioContainerDAO getInstance(Context context) {
        if (instance == null) {
            instance = new AudioContainerDAO(context);
        }
        return instance;
    }

    /**
     * Returns null when no container row matches the UUID or the query gives no cursor; if several
     * rows match, only the first is used.
     */
    public AudioContainer getContainerFor(String dictationJobUuid) {
        AudioContainer audioContainer = null;
        Cursor cursor = context.getContentResolver().query(RecordingContainerProvider.CONTENT_URI, null,
                RecordingContainerContract.Column.JOB_UUID + "=?", new String[] { dictationJobUuid }, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String containerId = cursor.getString(cursor.getColumnIndex(RecordingContainerContract.Column.CONTAINER_ID));
            audioContainer = new AudioContainer(containerId);
            audioContainer.setSampleRate(cursor.getInt(cursor.getColumnIndex(RecordingContainerContract.Column.SAMPLE_RATE)));
            audioContainer.setNumberOfChannels(cursor.getInt(cursor.getColumnIndex(RecordingContainerContract.Column.NO_OF_CHANNELS)));
            audioContainer.setEncoding(cursor.getInt(cursor.getColumnIndex(RecordingContainerContract.Column.ENCODING)));

            Cursor childCursor = context.getContentResolver().query(RecordingTrackProvider.CONTENT_URI, null,
                    RecordingTrackContract.Column.CONTAINER_ID + "=?", new String[] { containerId }, null);
            // Tracks are added in the order the provider returns them, because the query passes no
            // sort order; nothing here orders them by sequence.
            if (childCursor != null && childCursor.getCount() > 0) {
                for (int i = 0; i < childCursor.getCount(); i++) {
                    childCursor.moveToPosition(i);
                    String trackId = childCursor.getString(childCursor.getColumnIndex(RecordingTrackContract.Column.TRACK_ID));
                    String sourceFileName = childCursor.getString(childCursor.getColumnIndex(RecordingTrackContract.Column.SOURCE_FILE_NAME));
                    int sequence = childCursor.getInt(childCursor.getColumnIndex(RecordingTrackContract.Column.SEQUENCE));
                    int startPosition = childCursor.getInt(childCursor.getColumnIndex(RecordingTrackContract.Column.START_POSITION));
                    int length = childCursor.getInt(childCursor.getColumnIndex(RecordingTrackContract.Column.LENGTH));
                    // Every track gets the container's own path, not the containerPath column of
                    // this row.
                    AudioTrack audioTrack = new AudioTrack(trackId, sequence, sourceFileName, startPosition, audioContainer.getContainerPath());
                    // The constructor measures the length from the file; a stored length replaces
                    // it unless the row was never completed (-1).
                    if (length >= 0) audioTrack.setLength(length);
                    audioContainer.getOriginalTracks().add(audioTrack);
                }
            }
            // The track cursor is closed here, before the outer cursor below, and only inside the
            // branch that opened it.
            if (childCursor != null) childCursor.close();
        }
        if (cursor != null) cursor.close();
        return audioContainer;
    }
}
