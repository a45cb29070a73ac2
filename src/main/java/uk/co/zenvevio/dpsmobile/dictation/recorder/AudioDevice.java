/*
 * Base for recording and playback devices that fixes the PCM format (mono, 16-bit) and a byte
 * position within a container of audio tracks. The constructor picks the first sample rate from
 * 44100 down to 8000 that AudioRecord accepts, then derives buffer sizes, channel count and bytes
 * per second from it, so the rate must be set first. Positions are byte offsets across the
 * container's tracks laid end to end; the helpers map such offsets to tracks, and getPosition and
 * setPosition convert them to and from seconds.
 */
package uk.co.zenvevio.dpsmobile.dictation.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.util.ArrayList;

import uk.co.zenvevio.dpsmobile.dictation.recorder.container.AudioContainer;
import uk.co.zenvevio.dpsmobile.dictation.recorder.container.AudioTrack;

public abstract class AudioDevice {
    public static int AUDIO_FORMAT_IN_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    public static int AUDIO_FORMAT_OUT_CHANNEL = AudioFormat.CHANNEL_OUT_MONO;
    public static int AUDIO_FORMAT_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    protected int sampleRate;
    protected int minRecordBufferSize;
    protected int minPlaybackBufferSize;
    protected long position = 0;

    public final int numberOfChannels;
    protected final int bytesCountForEncoding;
    protected final int bytesPerSecond;

    public AudioDevice() throws SupportedSampleRateNotFoundException, UndefinedAudioFormatChannelCountException, UndefinedByteCountForEncodingException {
        sampleRate = getValidSampleRate();

        minRecordBufferSize = getMinRecordBufferSize(sampleRate);
        minPlaybackBufferSize = getMinPlayBackBufferSize(sampleRate);
        numberOfChannels = getNumberOfChannels(AUDIO_FORMAT_IN_CHANNEL);

        bytesCountForEncoding = getByteCountForEncoding(AUDIO_FORMAT_ENCODING);
        bytesPerSecond = getBytesPerSecond(sampleRate, numberOfChannels, bytesCountForEncoding);
    }

    /**
     * AudioRecord.getMinBufferSize returns a negative error code for an unsupported rate, so the
     * first rate giving a positive size is chosen.
     */
    public static int getValidSampleRate() throws SupportedSampleRateNotFoundException {
        int[] rates = new int[]{44100, 22050, 16000, 11025, 8000};

        int validRate = -1;
        for (int rate : rates) {
            if (getMinRecordBufferSize(rate) > 0) {
                validRate = rate;
                break;
            }
        }

        if (validRate == -1) {
            throw new SupportedSampleRateNotFoundException();
        }

        return validRate;
    }

    public static int getMinRecordBufferSize(int rate) {
        return AudioRecord.getMinBufferSize(rate, AUDIO_FORMAT_IN_CHANNEL, AUDIO_FORMAT_ENCODING);
    }

    public static int getMinPlayBackBufferSize(int rate) {
        return android.media.AudioTrack.getMinBufferSize(rate, AUDIO_FORMAT_OUT_CHANNEL, AUDIO_FORMAT_ENCODING);
    }

    /**
     * Both mono masks map to one channel; any other mask throws, so only mono is supported.
     */
    public static int getNumberOfChannels(int format) throws UndefinedAudioFormatChannelCountException {
        int numberOfChannels;
        switch (format) {
            case AudioFormat.CHANNEL_IN_MONO:
                numberOfChannels = 1;
                break;
            case AudioFormat.CHANNEL_OUT_MONO:
                numberOfChannels = 1;
                break;
            default:
                throw new UndefinedAudioFormatChannelCountException();
        }

        return numberOfChannels;
    }


    public static int getByteCountForEncoding(int encoding) throws UndefinedByteCountForEncodingException {
        int byteCount;
        switch (encoding) {
            case AudioFormat.ENCODING_PCM_16BIT:
                byteCount = 2;
                break;
            default:
                throw new UndefinedByteCountForEncodingException();
        }

        return byteCount;
    }

    /**
     * Sums the lengths of the tracks before the one with a matching id; if no id matches, the
     * result is the total length of all tracks.
     */
    public long getPositionInContainer(AudioContainer audioContainer, AudioTrack audioTrack) {
        long position = 0;
        for (AudioTrack a : audioContainer.getTracks()) {
            if (a.getTrackId().equals(audioTrack.getTrackId())) {
                break;
            }

            position += a.getLength();
        }

        return position;
    }

    /**
     * Returns the first track whose end offset is at or past atPosition. With lengths 100 and 200,
     * position 100 gives the first track, 150 the second, and 301 gives null.
     */
    protected AudioTrack getOverlappingTrack(ArrayList<AudioTrack> tracks, long atPosition) {
        long position = 0;
        AudioTrack overlappedTrack = null;

        for (AudioTrack track : tracks) {
            position += track.getLength();
            if (position >= atPosition) {
                overlappedTrack = track;
                break;
            }
        }

        return overlappedTrack;
    }

    /**
     * Collects the track containing atPosition (ends inclusive) and any later tracks that lie
     * wholly within atPosition + range; the scan stops at the first non-matching track that ends
     * beyond that limit.
     */
    protected ArrayList<AudioTrack> getOverlappingTracks(AudioContainer container, long atPosition, long range) {
        ArrayList<AudioTrack> a = new ArrayList<>();
        long rangeLimit = atPosition + range;

        for (AudioTrack audioTrack : container.getTracks()) {
            long s1 = getPositionInContainer(container, audioTrack);
            long e1 = s1 + audioTrack.getLength();

            if ((atPosition >= s1 && atPosition <= e1) || (s1 > atPosition && e1 <= rangeLimit)) {
                a.add(audioTrack);
            } else if (e1 > rangeLimit) {
                break;
            }
        }

        return a;
    }

    /**
     * Converts the byte offset to seconds; at 44100 Hz mono 16-bit, 176400 bytes is 2.0 seconds.
     */
    public float getPosition() {
        return (float) position / bytesPerSecond;
    }

    /**
     * Rounds down to a whole sample so reads stay aligned: at 11025 Hz (22050 bytes per second),
     * 0.5 s gives 11025 bytes, trimmed to 11024.
     */
    public void setPosition(float secondsStamp) {
        long midPos = (long) (secondsStamp * bytesPerSecond);
        position = midPos - (midPos % bytesCountForEncoding);
    }

    public abstract double getDuration();


    /**
     * For example 44100 Hz × 1 channel × 2 bytes gives 88200 bytes per second.
     */
    public static int getBytesPerSecond(int sampleRate, int channels, int bytesCountForEncoding) throws UndefinedByteCountForEncodingException {
        return (sampleRate * channels * bytesCountForEncoding);
    }

    //*************** EXCEPTIONS ******************

    public static class SupportedSampleRateNotFoundException extends Exception {
    }

    public static class UndefinedAudioFormatChannelCountException extends Exception {
    }

    public static class UndefinedByteCountForEncodingException extends Exception {
    }
}
