/*
 * Streams a file as an OkHttp request body in reads of up to 2048 bytes. After each read it
 * flushes and reports the bytes sent so far, the total length and the average speed to a listener.
 * contentLength reports the file's size at call time. writeTo reads the length again, so the total
 * the listener sees is the size when writing began.
 */
package uk.co.zenvevio.dpsmobile.network.okhttp;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class FileUploadRequestBody extends RequestBody
{
    /**
     * Upper bound for each read; every read is followed by a flush and one listener call.
     */
    private static final int SEGMENT_SIZE = 2048;
    private final File file;
    private final FileUploadListener uploadListener;
    private final MediaType mediaType;
    /**
     * Zero until the first chunk; it is not reset in writeTo, so a second write of the same body
     * measures speed from the first write's start.
     */
    private long uploadStartTimeStamp;

    public FileUploadRequestBody(File file, MediaType mediaType, FileUploadListener uploadListener)
    {
        this.file = file;
        this.uploadListener = uploadListener;
        this.mediaType = mediaType;
    }

    @Override
    public long contentLength() throws IOException
    {
        return file.length();
    }

    @Override
    public MediaType contentType()
    {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException
    {
        long fileLength = file.length();
        Source source = null;
        try
        {
            source = Okio.source(file);
            long uploaded = 0;
            // read returns -1 at end of file; the last chunk may be shorter than SEGMENT_SIZE.
            for (long readCount; (readCount = source.read(sink.buffer(), SEGMENT_SIZE)) != -1;)
            {
                uploaded += readCount;
                sink.flush();
                long currentTime = new Date().getTime();
                float speed = 0.0f;
                if (uploadStartTimeStamp > 0)
                {
                    // bytes per second since the first chunk was sent
                    if (currentTime > uploadStartTimeStamp)
                    {
                        // Example: 1,048,576 bytes after 4,000 ms gives 1,048,576 / 4.0 = 262,144
                        // bytes per second; equal timestamps leave speed at 0 instead of dividing
                        // by zero.
                        speed = (float) uploaded / (float) ((currentTime - uploadStartTimeStamp) / 1000.0);
                    }
                }
                else
                {
                    // The first chunk only records the start time, so its report carries speed 0.
                    uploadStartTimeStamp = currentTime;
                }
                uploadListener.fileUploadListenerDidSentData(uploaded, fileLength, speed);
            }
        }
        finally
        {
            // The file source is closed whether the copy finished or threw.
            Util.closeQuietly(source);
        }
    }

    public interface FileUploadListener
    {
        public void fileUploadListenerDidSentData(long sent, long total, float speed);
    }
}
