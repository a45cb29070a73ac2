/*
 * Encodes the raw 16-bit PCM tracks of an AudioContainer, read back to back, into AAC muxed into
 * an MPEG-4 file. The caller sets the output path, container and listener, calls prepare to open
 * the first track and set up the codec and muxer, and then calls encode. encode hands the first
 * input buffer to a reader thread that feeds track bytes to the codec, while a second thread
 * drains the encoded output into the muxer. Both threads share the codec, the muxer and the
 * encodingFailed flag. Finish is reported from the output thread; failure is reported from
 * prepare, from encode or from the reader thread.
 */
package uk.co.zenvevio.dpsmobile.dictation.recorder.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import uk.co.zenvevio.dpsmobile.dictation.recorder.container.AudioContainer;
import uk.co.zenvevio.dpsmobile.dictation.recorder.container.AudioTrack;

public class PCMToM4AEncoder {

    private static final String TAG = PCMToM4AEncoder.class.getSimpleName();

    public static final int M4A_SAMPLE_RATE = 44100;
    public static final int M4A_BIT_RATE = 64000;
    private static final String COMPRESSED_AUDIO_FILE_MIME_TYPE = "audio/mp4a-latm";
    public static final float PCM_TO_M4A_FILE_SIZE_RATIO = 0.093f;
    private int bitrate, sampleRate, channelCount;
    private String outputPath;
    private DictationFileEncodingListener listener;
    private AudioContainer container;
    private MediaMuxer mediaMuxer;
    private MediaCodec mediaCodec;
    private MediaFormat mediaFormat;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * Timeout in microseconds for the dequeue calls, so each wait lasts at most one second.
     */
    private static final int CODEC_TIMEOUT = 1000000;
    /**
     * Timestamp given to the next queued input buffer, derived from the total bytes fed so far.
     */
    private double presentationTimeUs;
    private int totalBytesRead;
    private int audioTrackId;
    /**
     * Byte offset, within the active track's source file, of the next read. It runs from the
     * track's start position up to start plus length.
     */
    private long audioTrackReadPosition;
    private AudioTrack activeAudioTrack;
    private RandomAccessFile currentAudioFile;
    /**
     * Set by the reader thread and read by the output thread, hence volatile. It suppresses the
     * finish callback after a failure has already been reported.
     */
    private volatile boolean encodingFailed;

    public PCMToM4AEncoder(int bitrate, int sampleRate, int channelCount) {
        this.bitrate = bitrate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    /**
     * Must follow the three setters, since the listener is called on the failure paths here. Those
     * paths report the error and return with mediaMuxer left null, so a later encode call does
     * nothing.
     */
    public void prepare() {
        if (null == outputPath) {
            throw new IllegalStateException("The output path must be set");
        }

        if (null == container) {
            throw new IllegalStateException("Container must be set");
        }

        if (container.getTracks().size() == 0) {
            throw new IllegalStateException("Nothing to encode inside container");
        }
        // Reading starts at the first track's start position, not at the beginning of its file.
        activeAudioTrack = container.getTracks().get(0);
        try {
            currentAudioFile = new RandomAccessFile(container.getContainerPath() + activeAudioTrack.getSourceFileName(), "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        audioTrackReadPosition = activeAudioTrack.getStartPosition();
        // AAC-LC at the sample rate, channel count and bit rate given to the constructor.
        mediaFormat = MediaFormat.createAudioFormat(COMPRESSED_AUDIO_FILE_MIME_TYPE, sampleRate, channelCount);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        try {
            mediaCodec = MediaCodec.createEncoderByType(COMPRESSED_AUDIO_FILE_MIME_TYPE);
        } catch (IOException e) {
            e.printStackTrace();
            closeCurrentAudioFile();
            listener.encoderDidFailToEncode(e);
            return;
        }
        mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();

        bufferInfo = new MediaCodec.BufferInfo();
        try {
            // No muxer track is added here; that waits for the codec's output format in the output
            // thread.
            mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
            mediaCodec.stop();
            mediaCodec.release();
            closeCurrentAudioFile();
            listener.encoderDidFailToEncode(e);
            return;
        }

        // Resets the byte count, timestamp and failure flag so each prepare starts a fresh
        // timeline.
        totalBytesRead = 0;
        presentationTimeUs = 0;
        encodingFailed = false;
    }

    public void encode() {
        // A failed prepare() has already told the listener.
        if (mediaMuxer == null) {
            return;
        }
        Log.d(TAG, "Starting to encode");
        listener.encoderDidStartEncoding();

        // Blocks for up to one second for a first input buffer. Without one, the codec, muxer and
        // file are released and failure is reported. With one, the method returns at once and the
        // two threads carry on.
        int inputBufferIndex = mediaCodec.dequeueInputBuffer(CODEC_TIMEOUT);
        if (inputBufferIndex >= 0) {
            startReadingInputBuffer(inputBufferIndex);
            startReadingOutputBuffer();
        } else {
            mediaCodec.stop();
            mediaCodec.release();

            mediaMuxer.release();
            closeCurrentAudioFile();
            listener.encoderDidFailToEncode(new Exception("No Input buffers available"));
        }
    }

    private void startReadingInputBuffer(final int inputBufferIndex) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The scratch array is sized from the first input buffer's limit, which caps every
                // later read.
                byte[] data = new byte[getInputBuffer(inputBufferIndex).limit()];
                boolean stopReading = false;
                int inputBufferIndex1 = inputBufferIndex;
                while (!stopReading) {
                    // -1 marks that the previous buffer has been queued and a new one must be
                    // dequeued. A timeout leaves the index negative, and the loop retries.
                    if (inputBufferIndex1 == -1) {
                        inputBufferIndex1 = mediaCodec.dequeueInputBuffer(CODEC_TIMEOUT);
                    }
                    if (inputBufferIndex1 >= 0) {
                        ByteBuffer buffer = getInputBuffer(inputBufferIndex1);
                        // A positive length is data to encode. -1 means all tracks are done or a
                        // read failed; either way end of stream is queued, so the output thread
                        // can still shut down the codec and muxer.
                        int length = containerReadNext(data);
                        if (length > 0) {
                            totalBytesRead += length;
                            buffer.put(data, 0, length);
                            // Each buffer is stamped with the time reached before its own bytes.
                            // For example, at 44100 Hz, after 88200 bytes in total the next buffer
                            // gets 1000000 * 44100 / 44100 = 1000000 µs.
                            mediaCodec.queueInputBuffer(inputBufferIndex1, 0, length, (long) presentationTimeUs, 0);
                            // 16-bit samples: two bytes per sample
                            presentationTimeUs = 1000000L * (totalBytesRead / 2) / sampleRate;
                        } else if (length == -1) {
                            mediaCodec.queueInputBuffer(inputBufferIndex1, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            stopReading = true;
                            Log.d(TAG, "Stopping input buffer");
                        }
                        inputBufferIndex1 = -1;
                    }
                }
            }
        }).start();
    }

    private void startReadingOutputBuffer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean stopReading = false;
                while (!stopReading) {
                    // Loops until end of stream. Negative indices other than a format change, such
                    // as a timeout, just retry.
                    int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, CODEC_TIMEOUT);
                    if (outputBufferIndex >= 0) {
                        ByteBuffer buffer = mediaCodec.getOutputBuffer(outputBufferIndex);
                        // Limits the buffer to the valid bytes the codec reported, so the muxer
                        // writes only those.
                        buffer.position(bufferInfo.offset);
                        buffer.limit(bufferInfo.offset + bufferInfo.size);

                        // Codec config data is dropped here because the muxer receives it through
                        // the output format added below.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && (bufferInfo.size != 0)) {
                            mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                        } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // Both codec and muxer are stopped and released on this thread. Finish
                            // is reported only if the reader never flagged a failure, because the
                            // reader has already reported any failure itself.
                            mediaCodec.stop();
                            mediaCodec.release();

                            mediaMuxer.stop();
                            mediaMuxer.release();

                            stopReading = true;
                            Log.d(TAG, "Media Codec end of output stream");
                            if (!encodingFailed) {
                                listener.encoderDidFinishEncoding();
                            }
                        } else {
                            mediaMuxer.writeSampleData(audioTrackId, buffer, bufferInfo);
                            mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                        }
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // The muxer track is added and the muxer started here, before any sample
                        // is written; writeSampleData above relies on the audioTrackId set here.
                        mediaFormat = mediaCodec.getOutputFormat();
                        audioTrackId = mediaMuxer.addTrack(mediaFormat);
                        mediaMuxer.start();
                    }
                }
            }
        }).start();
    }

    /**
     * Fills data from the current track, moving on to the next track when one is used up, and
     * returns the number of bytes read. It returns -1 when the last track is finished or on any
     * error; errors also set encodingFailed and notify the listener.
     */
    private int containerReadNext(byte[] data) {
        try {
            long end = activeAudioTrack.getStartPosition() + activeAudioTrack.getLength();
            if (audioTrackReadPosition >= end) {

                int activeTrackSeq = activeAudioTrack.getSeq();
                // Relies on each track's seq equalling its index in the container's track list.
                if (activeTrackSeq < container.getTracks().size() - 1) {
                    closeCurrentAudioFile();
                    activeAudioTrack = container.getTracks().get(activeTrackSeq + 1);
                    currentAudioFile = new RandomAccessFile(container.getContainerPath() + activeAudioTrack.getSourceFileName(), "r");
                    audioTrackReadPosition = activeAudioTrack.getStartPosition();
                    end = activeAudioTrack.getStartPosition() + activeAudioTrack.getLength();
                } else {
                    closeCurrentAudioFile();
                    return -1;
                }
            }
            currentAudioFile.seek(audioTrackReadPosition);
            int dataLength = data.length;

            // Clamps the last read of a track to its end. For example, at position 1000 with a
            // 4096-byte array and an end of 3000, only 2000 bytes are read.
            if ((audioTrackReadPosition + data.length) >= end) {
                dataLength = (int) (end - audioTrackReadPosition);
            }
            currentAudioFile.readFully(data, 0, dataLength);

            audioTrackReadPosition += dataLength;
            return dataLength;
        } catch (IOException e) {
            e.printStackTrace();
            encodingFailed = true;
            closeCurrentAudioFile();
            listener.encoderDidFailToEncode(e);
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            encodingFailed = true;
            closeCurrentAudioFile();
            listener.encoderDidFailToEncode(e);
            return -1;
        }
    }

    /**
     * Nulls the field after closing, so later calls do nothing and the several failure paths can
     * each call it.
     */
    private void closeCurrentAudioFile() {
        if (currentAudioFile == null) {
            return;
        }
        try {
            currentAudioFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        currentAudioFile = null;
    }

    private ByteBuffer getInputBuffer(int index) {
        return mediaCodec.getInputBuffer(index);
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setContainer(AudioContainer container) {
        this.container = container;
    }

    public void setListener(DictationFileEncodingListener listener) {
        this.listener = listener;
    }
}
