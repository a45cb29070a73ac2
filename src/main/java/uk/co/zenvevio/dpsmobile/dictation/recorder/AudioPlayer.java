/*
 * Plays a container of tracks by reading raw PCM bytes from each track's source file and streaming
 * them into an Android AudioTrack. play starts a thread that initializes the player and runs the
 * loop in playTrack, which chains to the next track through playNext until the end, a stop, or a
 * seek. To seek, a caller sets the position and calls seekToPosition; the loop notices the flag,
 * ends the current read and restarts from the new position. The volatile flags are shared between
 * the playback thread and callers, and the listener must be set before play because it is called
 * without a null check.
 */
package uk.co.zenvevio.dpsmobile.dictation.recorder;

import android.annotation.TargetApi;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import uk.co.zenvevio.dpsmobile.dictation.recorder.container.AudioContainer;

public class AudioPlayer extends AudioDevice {

    public AudioContainer audioContainer;
    private static final String TAG = AudioPlayer.class.getSimpleName();
    private AudioPlayerListener listener;

    private int nativeOutputSampleRate;
    private volatile boolean shouldSeek = false;
    private volatile boolean isActive;
    private volatile boolean isStarting;
    private float volume;
    private PlayBackRate currentPlayBackRate = PlayBackRate.Normal;
    private AudioTrack audioPlayer;
    private double cachedDuration = 0;

    public AudioPlayer() throws SupportedSampleRateNotFoundException, UndefinedAudioFormatChannelCountException, UndefinedByteCountForEncodingException {
        super();
    }


    /**
     * Ignored while already active or starting. Set-up and the playback loop, which blocks until the loop
     * returns, run on a new thread, so listener callbacks come from that thread.
     */
    public synchronized void play() {
        if (isActive || isStarting) {
            Log.d(TAG, "Audio player already active");
            return;
        }
        // Set before the thread starts so a second play issued before initialize runs is rejected;
        // initialize clears it once the player is active.
        isStarting = true;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                initialize();
                audioPlayer.play();
                listener.audioPlayerDidStartPlayback();
                playTracksFromCurrentPosition();
            }
        });

        thread.start();
    }

    /**
     * Only raises a flag; the playback loop reads it before each buffer, so the position must
     * already be set with setPosition.
     */
    public void seekToPosition() {
        shouldSeek = true;
    }

    public void stop() {
        if (!isActive) {
            Log.d(TAG, "Audio player already stopped");
            return;
        }

        // isActive is cleared on this new thread, so the loop may write one more buffer; once the
        // player is released and nulled, the loop's null check ends it. The next play builds a new
        // AudioTrack.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                isActive = false;
                audioPlayer.stop();
                audioPlayer.release();
                audioPlayer = null;
            }
        });

        thread.start();
    }


    /**
     * Clearing the cache makes getDuration total the new container's tracks on its next call.
     */
    public void setAudioContainer(AudioContainer container) {
        cachedDuration = 0;
        audioContainer = container;
    }


    /**
     * Cycles Normal, High, Highest, Low, then back to Normal, and reports the matching factor
     * label; it does nothing while playback is not active.
     */
    public void togglePlaybackRate() {
        if (!isActive) {
            return;
        }
        String rateLabel = null;

        if (currentPlayBackRate == PlayBackRate.Normal) {
            currentPlayBackRate = PlayBackRate.High;
            rateLabel = "1.5";
        } else if (currentPlayBackRate == PlayBackRate.High) {
            currentPlayBackRate = PlayBackRate.Highest;
            rateLabel = "2.0";
        } else if (currentPlayBackRate == PlayBackRate.Highest) {
            currentPlayBackRate = PlayBackRate.Low;
            rateLabel = "0.5";
        } else if (currentPlayBackRate == PlayBackRate.Low) {
            currentPlayBackRate = PlayBackRate.Normal;
            rateLabel = "1.0";
        }

        audioPlayer.setPlaybackRate(getSampleRateForPlaybackRate(currentPlayBackRate));

        listener.audioPlayerDidChangePlaybackRate(rateLabel);

    }

    private int getSampleRateForPlaybackRate(PlayBackRate playbackRate) {
        int rate = sampleRate;

        // Scales the recording's rate by the factor the label shows. At 44100 Hz, High gives
        // 66150, Highest 88200 and Low 22050.
        if (currentPlayBackRate == PlayBackRate.Normal) {
            rate = sampleRate;
        } else if (currentPlayBackRate == PlayBackRate.High) {
            rate = (int) (sampleRate * 1.5);
        } else if (currentPlayBackRate == PlayBackRate.Highest) {
            rate = (int) (sampleRate * 2.0);
        } else if (currentPlayBackRate == PlayBackRate.Low) {
            rate = (int) (sampleRate * 0.5);
        }

        return rate;
    }

    /**
     * The AudioTrack is created only when none exists, using the minimum playback buffer. The
     * stored volume is applied at creation, and the current rate is applied on every start.
     */
    private void initialize() {
        if (audioPlayer == null) {
            audioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,
                    sampleRate, AUDIO_FORMAT_OUT_CHANNEL,
                    AUDIO_FORMAT_ENCODING, minPlaybackBufferSize,
                    AudioTrack.MODE_STREAM);

            nativeOutputSampleRate = AudioTrack.getNativeOutputSampleRate(audioPlayer.getStreamType());
            setVolume(volume);
        }

        audioPlayer.setPlaybackRate(getSampleRateForPlaybackRate(currentPlayBackRate));

        isActive = true;
        isStarting = false;
    }


    private void playTracksFromCurrentPosition() {
        // Fully qualified because android.media.AudioTrack is imported under the same simple name.
        uk.co.zenvevio.dpsmobile.dictation.recorder.container.AudioTrack audioTrack = getOverlappingTrack(audioContainer.getTracks(), position);

        if (audioTrack != null) {
            playTrack(audioTrack);
        } else {
            Log.d(TAG, "End of audio file");
            stop();
            listener.audioPlayerDidStopPlayback();
        }
    }

    private void playNext(uk.co.zenvevio.dpsmobile.dictation.recorder.container.AudioTrack current) {
        // Treats the track's sequence number as its index in the container list.
        int neIndex = current.getSeq() + 1;

        if (audioContainer.getTracks().size() > neIndex) {
            uk.co.zenvevio.dpsmobile.dictation.recorder.container.AudioTrack next = audioContainer.getTracks().get(neIndex);
            Log.d(TAG, "Playing next track");
            playTrack(next);
        } else {
            Log.d(TAG, "Reached end of container");
            stop();
            listener.audioPlayerDidStopPlayback();
        }
    }

    private void playTrack(uk.co.zenvevio.dpsmobile.dictation.recorder.container.AudioTrack track) {
        // Each write sends at most one minimum-size playback buffer.
        byte[] samples = new byte[minPlaybackBufferSize];

        final long trackPosition = getPositionInContainer(audioContainer, track);

        // Converts the container position into a file offset. For a track at container offset 1000
        // with file start 500 and length 4000, position 1600 gives start 1100 and end 4500, the
        // track's end in the file.
        long startPos = track.getStartPosition() + (position - trackPosition);
        long current = startPos;
        long end = startPos + track.getLength() - (position - trackPosition);

        final String sourceFileName = audioContainer.getContainerPath() + track.getSourceFileName();

        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(sourceFileName, "r");
            try {

            while (current < end && isActive && !shouldSeek) {
                int len = minPlaybackBufferSize;
                // The last chunk is cut short so no bytes past the track's end are read.
                if ((current + len) >= end) {
                    len = (int) (end - current);
                }

                randomAccessFile.seek(current);
                randomAccessFile.readFully(samples, 0, len);

                // Read into a local so a concurrent stop cannot null the field between the check
                // and the write.
                AudioTrack player = audioPlayer;
                if (player == null) {
                    break;
                }
                try {
                    player.write(samples, 0, len);
                } catch (IllegalStateException exception) {
                    Log.d(TAG, "Ignoring AudioTrack IllegalStateException.");
                }

                current += len;
                // Position advances with the file offset, so getPosition follows playback; the
                // listener receives the same value in seconds.
                position += len;

                listener.audioPlayerActiveAtPosition((float) position / bytesPerSecond);
            }

            } finally {
                randomAccessFile.close();
            }

            // Each next track is played through a nested call, so the call stack grows by one per
            // track played.
            if (isActive && !shouldSeek) {
                playNext(track);
            }

            // The flag is cleared before restarting so the new track loop does not exit at once.
            if (shouldSeek) {
                shouldSeek = false;
                playTracksFromCurrentPosition();
            }

        } catch (FileNotFoundException e) {
            // A missing source file ends playback and tells the listener; other I/O errors are
            // only logged, and playback goes no further.
            e.printStackTrace();
            stop();
            listener.audioPlayerDidStopPlayback();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public float getMaxVolume() {
        return AudioTrack.getMaxVolume();
    }

    public float getMinVolume() {
        return AudioTrack.getMinVolume();
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public double getDuration() {
        // Zero means not yet computed, so an empty container is re-totalled on every call. The
        // total track bytes divided by bytes per second give seconds.
        if (this.audioContainer != null && cachedDuration == 0) {

            double duration = 0;

            for (uk.co.zenvevio.dpsmobile.dictation.recorder.container.AudioTrack audioTrack : audioContainer.getTracks()) {
                duration += (double) audioTrack.getLength();
            }

            cachedDuration = duration / bytesPerSecond;
        }

        return cachedDuration;
    }

    /**
     * Stored even with no player so initialize can apply it later; until set, volume is 0.
     * AudioTrack.setVolume needs API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setVolume(float vol) {
        volume = vol;

        if (audioPlayer != null) {
            audioPlayer.setVolume(volume);
        }
    }

    /**
     * Declaration order does not set the cycle; togglePlaybackRate does.
     */
    private enum PlayBackRate {
        Low, Normal, High, Highest
    }

    public void setListener(AudioPlayerListener listener) {
        this.listener = listener;
    }
}
