/*
 * Records microphone audio into a new PCM file for each take, then splices that take into the
 * container's track list as an append, an insert at the current position, or an overwrite of the
 * span it covers. record, insert and overwrite each set the mode, open an AudioRecord in
 * initialize and start a capture thread. That thread scales samples by the recording volume,
 * updates a level and writes bytes until stop clears isRecording; it then measures the file and
 * edits the list, where each track's seq is also its list index. A container and a listener must
 * be set before any take starts.
 */
package uk.co.zenvevio.dpsmobile.dictation.recorder;

import android.content.ContentValues;
import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import uk.co.zenvevio.dpsmobile.data.providers.RecordingTrackProvider;
import uk.co.zenvevio.dpsmobile.dictation.recorder.container.AudioContainer;
import uk.co.zenvevio.dpsmobile.dictation.recorder.container.AudioTrack;

public class AudioRecorder extends AudioDevice {

    private static final String TAG = AudioRecorder.class.getSimpleName();
    /**
     * Extension given to every track file created by getNewFileName.
     */
    private static final String AUDIO_FORMAT = "pcm";

    private AudioRecord audioRecord;
    private byte[] audioBuffer;
    private AudioContainer container;
    private AudioRecorderListener listener;
    /**
     * Leaves Stopped when a take starts and returns to Stopped only in endProcessing, so a new
     * take is refused while the last one is still being spliced, not just while it records.
     */
    private Mode currentMode = Mode.Stopped;
    /**
     * Volatile because stop() writes it on the caller's thread while the capture loop reads it on
     * its own thread.
     */
    private volatile boolean isRecording = false;
    /**
     * Multiplier applied to every 16-bit sample before it is written; 1 leaves the audio
     * unchanged.
     */
    private double recordingVolume = 1;
    /**
     * Mean of the absolute signed byte values in the last buffer read, so it stays between 0 and
     * 128.
     */
    private int maxAmplitude = 0;
    private long recordingStartPosition = 0;
    /**
     * Zero means the container length has not been summed yet; initialize resets it so each take
     * sums again.
     */
    private double cachedContainerDuration = 0;
    /**
     * Bytes written in the current take, added to the container length in getDuration.
     */
    private int bytesRecorded = 0;
    private Context context;

    public AudioRecorder(Context context) throws AudioDevice.SupportedSampleRateNotFoundException, AudioDevice.UndefinedAudioFormatChannelCountException, AudioDevice.UndefinedByteCountForEncodingException {
        super();
        this.context = context;
    }

    enum Mode {
        Append,
        Insert,
        Overwrite,
        Stopped
    }

    /**
     * Starts a take that is added after the last track; the call is only logged if a take is
     * active.
     */
    public void record() {
        if (this.currentMode != Mode.Stopped) {
            Log.d(TAG, "Recorder already active.");
            return;
        }
        this.currentMode = Mode.Append;
        initialize();
        startCapturingAudioStream();
    }

    /**
     * Starts a take that goes into the track list at the current position.
     */
    public void insert() {
        if (this.currentMode != Mode.Stopped) {
            Log.d(TAG, "Recorder already active.");
            return;
        }
        this.currentMode = Mode.Insert;
        initialize();
        startCapturingAudioStream();
    }

    /**
     * Starts a take that replaces the audio it covers from the current position on.
     */
    public void overwrite() {
        if (this.currentMode != Mode.Stopped) {
            Log.d(TAG, "Recorder already active.");
            return;
        }
        this.currentMode = Mode.Overwrite;
        initialize();
        startCapturingAudioStream();
    }

    /**
     * Ends capture only; the capture thread then closes the file and does the splice, and
     * currentMode stays set until that finishes.
     */
    public void stop() {
        if (this.currentMode == Mode.Stopped || !isRecording) {
            Log.d(TAG, "Recorder already stopped.");
            return;
        }
        Log.d(TAG, "stop");
        this.isRecording = false;
        audioRecord.stop();
        // The released AudioRecord cannot be reused, which is why initialize builds a new one for
        // each take.
        audioRecord.release();
    }

    /**
     * Runs on the caller's thread before the capture thread starts, so the recorder, buffer and
     * start position are ready when the loop begins.
     */
    private void initialize() {
        isRecording = true;
        cachedContainerDuration = 0;
        bytesRecorded = 0;

        this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, this.sampleRate, AUDIO_FORMAT_IN_CHANNEL, AUDIO_FORMAT_ENCODING, this.minRecordBufferSize);
        this.audioBuffer = new byte[this.minRecordBufferSize];

        // For new containers ensure it's configured
        if (container.isNew()) {
            container.setSampleRate(sampleRate);
            container.setNumberOfChannels(numberOfChannels);
            container.setEncoding(AUDIO_FORMAT_ENCODING);
        }
        // Fixed here so that the insert or overwrite splice refers to where the take began.
        this.recordingStartPosition = this.position;
    }

    private void startCapturingAudioStream() {
        // Listener callbacks, the file writes and the splice all run on this thread, not on the
        // caller's.
        Thread captureThread = new Thread(() -> {
            Log.d(TAG, "AudioRecord start recording.");
            listener.audioRecorderDidStartRecording();
            audioRecord.startRecording();

            // New Track
            AudioTrack track = new AudioTrack();
            String newTrackFileName = getNewFileName();
            track.setSourceFileName(newTrackFileName);
            // Offset 0 because the whole new file belongs to this take.
            track.setStartPosition(0);
            track.setSeq(container.getTracks().size());

            // The row is written before capture, so it stores seq as the current track count and
            // length as the -1 default.
            saveTrackInDB(track);
            String recordFileName = container.getContainerPath() + newTrackFileName;

            FileOutputStream outputStream = null;
            try {
                // false truncates any existing file of that name.
                outputStream = new FileOutputStream(recordFileName, false);
                int read = 0;
                while (isRecording) {
                    // Only a positive count is applied, averaged and written; a negative return is
                    // an error code.
                    read = this.audioRecord.read(this.audioBuffer, 0, minRecordBufferSize);
                    // apply the recording volume to each 16-bit little-endian sample
                    for (int s = 0; s + 1 < read; s += 2) {
                        // Rebuilds a little-endian sample and scales it; for example bytes 0x10,
                        // 0x01 give 272, and at volume 2.0 this becomes 544, stored as 0x20, 0x02.
                        int sample = (int) ((short) ((audioBuffer[s] & 0xff) | (audioBuffer[s + 1] << 8)) * recordingVolume);
                        // Clamps so loud input saturates rather than wrapping; 20000 at volume 2.0
                        // gives 40000, stored as 32767.
                        sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
                        audioBuffer[s] = (byte) sample;
                        audioBuffer[s + 1] = (byte) (sample >> 8);
                    }
                    // Averages single bytes, not samples; for example bytes 10, -20, 30, -40 give
                    // 100 / 4 = 25.
                    int avgRMS = 0;
                    int i = 0;
                    for (; i < read; i++){
                        avgRMS = avgRMS + Math.abs((int) audioBuffer[i]);
                    }
                    if (i > 0) {
                        maxAmplitude = avgRMS / i;
                    }
                    if (read > 0) {
                        bytesRecorded += read;
                        outputStream.write(this.audioBuffer, 0, read);
                    }

                }
                outputStream.flush();
                outputStream.close();
                listener.audioRecorderDidStopRecording();
                processCapturedTrack(track);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                endFailedCapture(outputStream);
            } catch (IOException e) {
                e.printStackTrace();
                endFailedCapture(outputStream);
            }
        });
        captureThread.start();
    }

    /**
     * Closes the file, stops the device and goes straight to endProcessing, so the track file and
     * its database row from this take stay but the track list is unchanged.
     */
    private void endFailedCapture(FileOutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
        }
        stop();
        listener.audioRecorderDidStopRecording();
        endProcessing();
    }

    /**
     * Stores one track row through the content resolver, keyed by the track's id and the
     * container's id.
     */
    private void saveTrackInDB(AudioTrack track){
        ContentValues contentValues = new ContentValues();
        contentValues.put("trackId", track.getTrackId());
        contentValues.put("containerId", container.getContainerId());
        contentValues.put("sourceFileName", track.getSourceFileName());
        contentValues.put("sequence", track.getSeq());
        contentValues.put("startPosition", track.getStartPosition());
        contentValues.put("length", track.getLength());
        context.getContentResolver().insert(RecordingTrackProvider.CONTENT_URI, contentValues);
    }

    /**
     * The length set here is the file size in bytes, so lengths and positions in the track list
     * count bytes.
     */
    private void processCapturedTrack(AudioTrack track) {
        listener.audioRecorderDidStartProcessingAudioContainer(container.getContainerId());

        String recordFileName = container.getContainerPath() + track.getSourceFileName();
        track.setLength(new File(recordFileName).length());

        switch (this.currentMode) {
            case Append:
                appendTrack(track);
                break;
            case Insert:
                insertTrack(track);
                break;
            case Overwrite:
                overwriteWithTrack(track);
                break;
        }
    }

    /**
     * Setting seq to the old size keeps seq equal to the list index.
     */
    private void appendTrack(AudioTrack track) {
        ArrayList<AudioTrack> tracks = container.getTracks();

        track.setSeq(tracks.size());
        tracks.add(track);
        endProcessing();
    }

    /**
     * Uses seq as an index into the list. Example: the overlapping track (seq 1) starts at 1000 in
     * the container with length 4000 and source offset 0, and recording began at 2500. It becomes
     * seq 1 (offset 0, length 1500), the new take becomes seq 2, and the rest becomes seq 3
     * (offset 1500, length 2500).
     */
    private void insertTrack(AudioTrack track) {
        long size = recordingStartPosition;
        ArrayList<AudioTrack> tracks = container.getTracks();
        AudioTrack overlappingTrack = getOverlappingTrack(tracks, size);

        long start = getPositionInContainer(container, overlappingTrack);

        if (size > start) {
            // Split the track into two, and a new one will be added in the middle
            AudioTrack splitTrack1 = new AudioTrack();
            splitTrack1.setSeq(overlappingTrack.getSeq());
            splitTrack1.setSourceFileName(overlappingTrack.getSourceFileName());
            splitTrack1.setStartPosition(overlappingTrack.getStartPosition());
            long splitTrackLength = (size - start);
            splitTrack1.setLength(splitTrackLength);

            AudioTrack splitTrack2 = new AudioTrack();
            splitTrack2.setSeq(overlappingTrack.getSeq() + 2);
            splitTrack2.setSourceFileName(overlappingTrack.getSourceFileName());
            splitTrack2.setStartPosition(overlappingTrack.getStartPosition() + splitTrackLength);
            splitTrack2.setLength(overlappingTrack.getLength() - splitTrackLength);

            // An int argument picks ArrayList.remove(int), so this removes by index, not by
            // object.
            tracks.remove(overlappingTrack.getSeq());

            tracks.add(overlappingTrack.getSeq(), splitTrack1);

            track.setSeq(overlappingTrack.getSeq() + 1);
            tracks.add(track.getSeq(), track);

            //Insert second (rhs) split track
            tracks.add(splitTrack2.getSeq(), splitTrack2);

            adjustSeqNumberFromTrack(splitTrack2, tracks);
        } else { // size <= start
            tracks.remove(overlappingTrack.getSeq());
            track.setSeq(overlappingTrack.getSeq());
            tracks.add(track.getSeq(), track);
            overlappingTrack.setSeq(overlappingTrack.getSeq() + 1);
            tracks.add(overlappingTrack.getSeq(), overlappingTrack);

            adjustSeqNumberFromTrack(overlappingTrack, tracks);
        }
        endProcessing();
    }

    /**
     * Example: recording began at 3000 with a take of 2000, so the span ends at 5000. The first
     * overlapping track starts at 2000, and the last starts at 4000 with length 3000, ending at
     * 7000. What stays is a left piece of 1000, the take, then a right piece of 2000 that begins
     * 1000 bytes into the last track's source.
     */
    private void overwriteWithTrack(AudioTrack track) {
        ArrayList<AudioTrack> overlappingTracks = getOverlappingTracks(this.container, this.recordingStartPosition, track.getLength());

        // With no track in the span, the take is simply added at the end.
        if (overlappingTracks.size() <= 0) {
            Log.d(TAG, "Nothing to overwrite");
            appendTrack(track);
            return;
        }

        AudioTrack firstOverlappingTrack = overlappingTracks.get(0);
        AudioTrack lastOverlappingTrack = overlappingTracks.get(overlappingTracks.size() - 1);

        long firstStart = getPositionInContainer(this.container, firstOverlappingTrack);
        long lastEnd = getPositionInContainer(this.container, lastOverlappingTrack) + lastOverlappingTrack.getLength();
        long size = this.recordingStartPosition;
        long sizeEnd = size + track.getLength();

        // Clear overlapping track list
        // Reversing to start deletion from last track
        for (int i = overlappingTracks.size() - 1; i >= 0; i--) {
            // Going from last to first means each earlier index is still correct when its turn
            // comes.
            AudioTrack t = overlappingTracks.get(i);
            this.container.getTracks().remove(t.getSeq());
        }

        // Now we need to clean up
        int seqNumber = firstOverlappingTrack.getSeq();
        // Keeps the part of the first track that lies before the recording start.
        if (size > firstStart) {
            AudioTrack leftOverTrack = new AudioTrack();
            leftOverTrack.setStartPosition(firstOverlappingTrack.getStartPosition());
            leftOverTrack.setLength(size - firstStart);
            leftOverTrack.setSourceFileName(firstOverlappingTrack.getSourceFileName());
            leftOverTrack.setSeq(seqNumber);
            this.container.getTracks().add(seqNumber, leftOverTrack);
            seqNumber++;
        }
        track.setSeq(seqNumber);
        this.container.getTracks().add(seqNumber, track);
        seqNumber++;

        // Keeps the tail of the last track that lies past the end of the new take.
        if (sizeEnd < lastEnd) {
            // Need to create another track
            long overwriteSize = lastEnd - sizeEnd;
            AudioTrack rightOverTrack = new AudioTrack();
            rightOverTrack.setStartPosition(lastOverlappingTrack.getStartPosition() + lastOverlappingTrack.getLength() - overwriteSize);
            rightOverTrack.setLength(overwriteSize);
            rightOverTrack.setSeq(seqNumber);
            rightOverTrack.setSourceFileName(lastOverlappingTrack.getSourceFileName());
            this.container.getTracks().add(seqNumber, rightOverTrack);

        }
        // Lastly need to adjust seq number on all files after
        adjustSeqNumberFromTrack(this.container.getTracks().get(firstOverlappingTrack.getSeq()), this.container.getTracks());
        endProcessing();
    }

    /**
     * Read by the capture loop on each buffer, so a change affects the following buffers; 0.5
     * halves every sample.
     */
    public void setRecordingVolume(double volume){
        recordingVolume = volume;
    }

    public int getMaxAmplitude(){
        return maxAmplitude;
    }

    /**
     * Sets seq to the list index for every element after the given track's seq; elements at or
     * before that position keep their seq.
     */
    private void adjustSeqNumberFromTrack(AudioTrack track, ArrayList<AudioTrack> tracks) {
        for (int i = tracks.size() - 1; i > track.getSeq(); i--) {
            tracks.get(i).setSeq(i);
        }
    }

    /**
     * Ends the take, so a new record, insert or overwrite is accepted, and hands the edited
     * container to the listener.
     */
    private void endProcessing() {
        this.currentMode = Mode.Stopped;
        listener.audioRecorderDidFinishProcessingAudioContainer(container);
    }

    private String getNewFileName() {
        String fileName = UUID.randomUUID().toString();
        return fileName + "." + AUDIO_FORMAT;
    }

    public void setContainer(AudioContainer container) {
        this.container = container;
    }

    /**
     * Gives seconds: the cached container bytes plus the current take's bytes, divided by
     * bytesPerSecond. If bytesPerSecond were 32000, 320000 stored bytes plus 64000 new bytes would
     * give 12.0.
     */
    @Override
    public double getDuration() {
        // An empty container sums to 0, so the sum is redone on every call until a track exists.
        if (this.container != null && this.cachedContainerDuration == 0) {
            double fullLength = 0;
            for (AudioTrack t : this.container.getTracks()) {
                fullLength += t.getLength();
            }
            this.cachedContainerDuration = (double)fullLength / this.bytesPerSecond;
        }
        return this.cachedContainerDuration + (double) bytesRecorded / this.bytesPerSecond;
    }

    public void setListener(AudioRecorderListener listener) {
        this.listener = listener;
    }
}
