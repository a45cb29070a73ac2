/*
 * Uploads a file in chunks and reports the outcome through EventBus events tagged with the given
 * uuid. createFile first sends the file length, and a 201 reply leads readFileToUpload to load the
 * whole file into memory and pick a chunk size. nextChunk then keeps up to five chunk requests
 * running. Each 201 chunk reply adds to byteSent, posts progress and refills the freed slot, and
 * the success event follows once every byte is dispatched and nothing is in flight. Failed chunks
 * are retried on the spot, and the first chunk to run out of retries sets isFailed and posts the
 * failure event.
 */
package uk.co.zenvevio.dpsmobile.manager;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.network.WebAPIV3Constants;
import uk.co.zenvevio.dpsmobile.network.retrofit.instance.WebAPIV3RetrofitInstance;
import uk.co.zenvevio.dpsmobile.network.retrofit.interfaces.FileUploadInterface;

public class UploadManager {
    /**
     * Static and reassigned by readFileToUpload from calculateChunkSize, so the 1 MB start value
     * is replaced before any chunk is cut, and the value is shared by every instance.
     */
    private static int CHUNK_SIZE = 1024 * 1024; // 1 MB
    private static int PARALLEL_CHUNKS = 5;    // Maximum number of parallel chunks upload
    /**
     * tryCount starts at 0 and retries continue while it is below this, so a chunk is sent at most
     * four times.
     */
    private static int MAX_RETRY = 3;           // Retry a chuck upload 3 times
    private String uploadToken;
    private String uuid;
    private File file;
    /**
     * The whole file is held in memory, and each chunk is copied out of it with
     * Arrays.copyOfRange.
     */
    private byte[] fileBytes;
    private int fileSize;
    /**
     * Byte offset where the next chunk starts. It advances by CHUNK_SIZE even for a shortened last
     * chunk, so after dispatch it can pass fileSize, which is why the checks use < and >=.
     */
    private int currentChuckIndex = 0;
    /**
     * Number of chunk requests in flight. A retry keeps its slot, so this changes only when a
     * chunk is dispatched or succeeds.
     */
    private int activeUploads = 0;
    /**
     * Total length of chunks answered with 201, used as the numerator of the progress fraction.
     */
    private int byteSent;
    /**
     * Once set, later chunk successes are ignored and further exhausted chunks post no second
     * failure.
     */
    private boolean isFailed;
    private Context context;
    private String filePath;

    public UploadManager(Context c) {
        this.context = c;
    }

    /**
     * Stores the request details in fields before createFile, whose asynchronous callbacks read
     * them. The counters are not reset here, so they start at zero only for a new instance.
     */
    public void uploadFile(String uploadToken, String filePath, String uuid1) {
        this.filePath = filePath;
        this.uploadToken = uploadToken;
        this.uuid = uuid1;
        createFile();
    }

    public void createFile() {
        try {
            file = new File(filePath);
            FileUploadInterface apiService =
                    WebAPIV3RetrofitInstance.getRetrofitInstance(context).create(FileUploadInterface.class);
            // The length goes as a string; File.length gives 0 for a missing file, so the request
            // then announces an empty file.
            Call<Void> call = apiService.createFile(uploadToken,
                    WebAPIV3Constants.UPLOAD_VERSION, WebAPIV3Constants.UPLOAD_DATE, WebAPIV3Constants.UPLOAD_TYPE, file.length()+"");

            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                    Log.e("Response success", response.message());
                    // Only 201 moves on to reading the file; any other code fails with a null
                    // status code and the HTTP message as summary.
                    if (response.code() == 201) {
                        // The file create was successful, prepare to upload the chunks
                        readFileToUpload();
                    } else {
                        // Fail upload
                        fileUploadFailed(uuid, null, response.message());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                    Log.e("Response fail", t.getMessage());
                    fileUploadFailed(uuid, null, t.getMessage());
                }
            });
        } catch (Exception e) {
            // Anything thrown while building or enqueuing the call is reported through the same
            // failure event.
            Log.e("Exception", e.getMessage());
            fileUploadFailed(uuid, null, e.getMessage());
        }
    }

    private void readFileToUpload() {
        fileSize = (int) file.length();
        fileBytes = new byte[fileSize];
        // The chunk size is chosen from the full size before any chunk is cut, and nextChunk and
        // uploadChunkSuccess rely on that value.
        CHUNK_SIZE = calculateChunkSize(fileSize);
        try {
            BufferedInputStream buffer = new BufferedInputStream(new FileInputStream(file));
            buffer.read(fileBytes, 0, fileBytes.length);
            buffer.close();
            // With zero bytes, nextChunk would start nothing and no chunk callback would ever post
            // completion, so success is posted directly.
            if (fileSize == 0) {
                fileUploadCompleted();
            } else {
                nextChunk();
            }
        } catch (Exception e) {
            // Any read error becomes a failure with a fixed summary; the exception text goes only
            // to the stack trace.
            fileUploadFailed(uuid, null, "File read error");
            e.printStackTrace();
        }
    }

    /**
     * Fills free slots recursively: each call dispatches one chunk and recurses until five are in
     * flight or every byte has been handed out, and uploadChunkSuccess calls it again to refill.
     */
    private void nextChunk() {
        // Before creating an upload request, check if limited parallel threads are reached and if there are still chunks to send
        if (activeUploads < PARALLEL_CHUNKS && currentChuckIndex < fileSize) {
            // Determine the limit for the next chunk, which may be truncated if less than CHUNK_SIZE remains.
            int endByteIndex = currentChuckIndex + CHUNK_SIZE >= fileSize ? fileSize-currentChuckIndex : CHUNK_SIZE;

            // Copy the bytes of the next chunk out of the file bytes
            byte[] chunkBytes = Arrays.copyOfRange(fileBytes, currentChuckIndex, currentChuckIndex + endByteIndex);
            // The third argument is a chunk length, not an end index. For 1,300,000 bytes with
            // 524,288-byte chunks, offsets 0 and 524,288 get full chunks, then offset 1,048,576
            // gets 251,424 bytes and the index moves to 1,572,864, ending dispatch with three in
            // flight.
            uploadChunk(chunkBytes, currentChuckIndex, endByteIndex, 0);

            //Update counters and upload the next chunk
            currentChuckIndex += CHUNK_SIZE;
            activeUploads += 1;
            nextChunk();
        }
    }

    private void uploadChunk(final byte[] chunk, final int startByteIndex, final int endByteIndex, final int tryCount) {

        try {
            final Date uploadStartTime = new Date(); // To calculate the speed of upload

            // Update header content with the associated byte range
            String contentRange = "bytes=" + startByteIndex + "-" + (startByteIndex+endByteIndex-1);
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), chunk);
            FileUploadInterface apiService =
                    WebAPIV3RetrofitInstance.getRetrofitInstance(context).create(FileUploadInterface.class);
            // Sends the chunk length as a string together with an inclusive range; the second
            // chunk above gives bytes=524288-1048575.
            Call<Void> call = apiService.uploadChunk(uploadToken,
                    WebAPIV3Constants.UPLOAD_VERSION, WebAPIV3Constants.UPLOAD_DATE, endByteIndex+"", contentRange, "update", fileBody);

            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                    // Only 201 counts as stored; any other code, a transport failure or an
                    // exception goes to uploadChunkFail with the current tryCount.
                    if (response.code() == 201) {
                        Log.e("Response success", response.message());
                        uploadChunkSuccess(endByteIndex, uploadStartTime);
                    } else {
                        Log.e("Response fail", response.message());
                        uploadChunkFail(chunk, startByteIndex, endByteIndex, tryCount);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                    Log.e("Response fail", t.getMessage());
                    uploadChunkFail(chunk, startByteIndex, endByteIndex, tryCount);
                }
            });
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
            uploadChunkFail(chunk, startByteIndex, endByteIndex, tryCount);
        }
    }

    private void uploadChunkSuccess(int endByteIndex, Date uploadStartTime) {
        // Once the upload has failed, chunks still in flight neither continue nor complete it.
        if (isFailed) {
            return;
        }
        // Adds the same lengths nextChunk cut, so byteSent reaches fileSize when every chunk has
        // succeeded.
        byteSent += endByteIndex;
        fileUploadProgress(uploadStartTime, endByteIndex);
        // update the state of the upload to finished
        activeUploads--;
        // Check if there are more chunks left to upload
        if (currentChuckIndex >= fileSize && activeUploads == 0) {
            // Needs all bytes dispatched and no request in flight, so completion fires on the last
            // callback to return, whatever order the chunks finish in.
            fileUploadCompleted();
        } else {
            nextChunk();
        }
    }

    private void uploadChunkFail(final byte[] chunk, final int startByteIndex, final int endByteIndex, final int tryCount) {
        // Retries at once with no delay, reusing the same byte range and chunk array.
        if (tryCount < MAX_RETRY) {
            // Immediately retry if max number of tries not reached
            uploadChunk(chunk, startByteIndex, endByteIndex,tryCount + 1);
        } else if (!isFailed) {
            // Fail upload, once, however many chunks exhaust their retries
            isFailed = true;
            fileUploadFailed(uuid, null, "Upload file chunk failed");
        }
    }

    private void fileUploadCompleted() {
        EventBus.getDefault().post(new FileUploadSuccessEvent(uuid));
    }

    /**
     * Every call in this class passes a null statusCode, so the jobId wording and the
     * three-argument ErrorMessage are the ones used.
     */
    private void fileUploadFailed(String id, Integer statusCode, String errorSummary) {
        ErrorParser.ErrorMessage errorMessage;
        if (statusCode != null)
            errorMessage = new ErrorParser.ErrorMessage("Failed", "Dictation file upload failed for uuid: " + id, errorSummary, statusCode);
        else
            errorMessage = new ErrorParser.ErrorMessage("Failed", "Dictation file upload failed for jobId: " + id, errorSummary);
        // Show Failed
        EventBus.getDefault().post(new FileUploadFailureEvent(id, errorMessage));
    }

    /**
     * Speed is the chunk's length divided by this request's duration: a 512 KB chunk taking 2 s
     * gives 256 KB/s. Progress is a fraction from 0 to 1, not a percentage.
     */
    public void fileUploadProgress(Date uploadStartTime, int chunkLength) {
        Date uploadEndTime = new Date();
        // Milliseconds since just before the request was built; if this is 0, the double division
        // below gives Infinity and the int cast yields Integer.MAX_VALUE.
        long timeTaken = uploadEndTime.getTime() - uploadStartTime.getTime();
        // For example, 251,424 bytes in 800 ms gives 245.53 KB / 0.8 s = 306.9, truncated to 306.
        int speedInKB = (int) (chunkLength / 1024.0 / (timeTaken / 1000.0));
        // After the first 524,288-byte chunk of a 1,300,000-byte file this is about 0.403.
        Double progressPercentage = ((double) byteSent/fileSize);
        // Show new progress
        EventBus.getDefault().post(new FileUploadProgressEvent(uuid, progressPercentage, speedInKB));
    }

    private int calculateChunkSize(int fileSize) {
        int chunkSize = 1024 * 1024; // 1 MB
        // Bounds are inclusive: exactly 10,485,760 bytes gets 524,288-byte chunks, and a 25 MB
        // file gets 1,572,864-byte chunks, 17 in all.
        if (fileSize <= 10485760)  // <= 10 MB
            chunkSize = 512 * 1024;
        else if (fileSize <= 20*1024*1024) // <= 20 MB
            chunkSize = 1024*1024;
        else if (fileSize <= 30*1024*1024) // <= 30 MB
            chunkSize = (int) (1.5*1024*1024);
        else  // > 30 MB
            chunkSize = (int) (2*1024*1024);

        return chunkSize;
    }

    /**
     * Base for the posted events, carrying the uuid subscribers use to tell uploads apart; its
     * private constructor lets only classes nested in UploadManager extend it.
     */
    private static class FileUploadEvent {
        protected final String uuid;

        private FileUploadEvent(String uuid) {
            this.uuid = uuid;
        }

        public String getUUID() {
            return uuid;
        }
    }

    public static class FileUploadWaitingEvent extends FileUploadEvent {

        public FileUploadWaitingEvent(String uuid) {
            super(uuid);
        }
    }

    public static class FileUploadSuccessEvent extends FileUploadEvent {

        /**
         * The private constructor means only UploadManager can create this event.
         */
        private FileUploadSuccessEvent(String uuid) {
            super(uuid);
        }
    }

    public static class FileUploadFailureEvent extends FileUploadEvent {
        private final ErrorParser.ErrorMessage errorMessage;

        public FileUploadFailureEvent(String uuid, ErrorParser.ErrorMessage errorMessage) {
            super(uuid);
            this.errorMessage = errorMessage;
        }

        public ErrorParser.ErrorMessage getErrorMessage() {
            return errorMessage;
        }
    }

    public static class FileUploadProgressEvent extends FileUploadEvent {
        private final Double progress;
        /**
         * Receives the int KB/s figure from fileUploadProgress widened to float.
         */
        private final float uploadSpeed;

        public FileUploadProgressEvent(String uuid, Double progress, float uploadSpeed) {
            super(uuid);
            this.progress = progress;
            this.uploadSpeed = uploadSpeed;
        }

        public Double getProgress() {
            return progress;
        }

        public float getUploadSpeed() {
            return uploadSpeed;
        }
    }
}
