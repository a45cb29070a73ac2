/*
 * Holds one recording as a list of tracks in its own folder, together with the sample rate,
 * channel count and encoding the recorder sets on a new container. It keeps two lists:
 * originalTracks, and modifiedTracks, which getTracks fills with copies of the original references
 * the first time it is empty. This lets edits change the modified list while the original list
 * stays as it was loaded.
 */
package uk.co.zenvevio.dpsmobile.dictation.recorder.container;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import uk.co.zenvevio.dpsmobile.dictation.DictationConstants;

public class AudioContainer {

    private final static String TAG = AudioContainer.class.getSimpleName();
    /**
     * This container's own folder, so two containers never read or write each other's files.
     */
    private final String containerPath;
    /**
     * Tracks as loaded; isNew reads only this list, so a container counts as new until it has
     * originals.
     */
    private final ArrayList<AudioTrack> originalTracks = new ArrayList<>();
    /**
     * Working list handed out by getTracks; the recorder edits it in place.
     */
    private final ArrayList<AudioTrack> modifiedTracks = new ArrayList<>();
    private String containerId;
    private int sampleRate;
    private int numberOfChannels;
    private int encoding;

    /**
     * Makes a new container with a random id and creates its folder under the base path.
     */
    public AudioContainer() {
        containerId = UUID.randomUUID().toString();
        containerPath = DictationConstants.getContainerBasePath() + containerId;
        // The directory is created on a separate thread, so it may not exist yet when the
        // constructor returns.
        Thread containerPathThread = new Thread(new Runnable() {
            @Override
            public void run() {
                File path = new File(containerPath);
                if (!path.exists()) {
                    if (!path.mkdirs()) {
                        Log.d(TAG, "Failed to create container path");
                    }
                }
            }
        });
        containerPathThread.start();
    }

    /**
     * Opens an existing container by id; no folder is created here.
     */
    public AudioContainer(String containerId) {
        this.containerId = containerId;
        containerPath = DictationConstants.getContainerBasePath() + containerId;
    }

    public boolean isNew() {
        return !(originalTracks.size() != 0);
    }

    public String getContainerId() {
        return containerId;
    }

    public String getContainerPath() {
        // Ends with a separator so callers can append a file name directly.
        return containerPath + "/";
    }

    public ArrayList<AudioTrack> getTracks() {
        // Copying only when the list is empty means that emptying the working list while originals
        // exist brings the originals back on the next call.
        if (modifiedTracks.size() == 0 && originalTracks.size() > 0) {
            modifiedTracks.addAll(originalTracks);
        }
        return modifiedTracks;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getNumberOfChannels() {
        return numberOfChannels;
    }

    public void setNumberOfChannels(int numberOfChannels) {
        this.numberOfChannels = numberOfChannels;
    }

    public int getEncoding() {
        return encoding;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    public ArrayList<AudioTrack> getOriginalTracks() {
        return originalTracks;
    }

    /**
     * Sums the track byte lengths from the working list and scales them by the fixed ratio;
     * 1,000,000 bytes gives 93,000.
     */
    public long getApproxFileSize() {
        long totalLength = 0;
        for (AudioTrack t : getTracks()) {
            totalLength += t.getLength();
        }
        // approximate size ratio
        return (long) ((float) totalLength * 0.093f);
    }
}
