/*
 * Turns failures into ErrorMessage values that hold a title, a user-facing summary, optional raw
 * details and a numeric code. Volley errors are split on whether a server response arrived. Other
 * exceptions and plain strings map directly, always with the default code.
 */
package uk.co.zenvevio.dpsmobile.helper;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import uk.co.zenvevio.dpsmobile.R;

public class ErrorParser {

    /**
     * Takes the nested class's simple name, so log lines are tagged "ErrorMessage".
     */
    private static final String TAG = ErrorMessage.class.getSimpleName();

    public static class ErrorMessage {
        private final String title;
        private final String summary;
        private final String details;
        private final int code;

        public ErrorMessage(String title, String summary, String details) {
            this.title = title;
            this.summary = summary;
            this.details = details;
            this.code = ErrorCode.DEFAULT_ERROR_CODE;
        }

        public ErrorMessage(String title, String summary) {
            this.title = title;
            this.summary = summary;
            this.details = null;
            this.code = ErrorCode.DEFAULT_ERROR_CODE;
        }

        /**
         * Only this constructor sets a code other than DEFAULT_ERROR_CODE.
         */
        public ErrorMessage(String title, String summary, String details, int code) {
            this.title = title;
            this.summary = summary;
            this.details = details;
            this.code = code;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getDetails() {
            return details;
        }

        public int getCode() {
            return code;
        }
    }

    public static class ErrorCode {
        public static int DEFAULT_ERROR_CODE = 1000;
        public static int INVALID_CREDENTIALS = 1001;
    }

    public static ErrorMessage parse(Context context, VolleyError error) {

        NetworkResponse response = error.networkResponse;
        String releaseTitle = context.getApplicationContext().getString(R.string.network_error);
        String devDetail = null;
        String releaseDetail;

        // A response means the server answered, so the summary stays generic and the response
        // body, decoded as UTF-8, becomes the details.
        if (response != null) {
            releaseDetail = context.getApplicationContext().getString(R.string.generic_network_error);
            if(response.data != null){
                try {
                    devDetail = new String(response.data, "UTF-8");
                } catch (Exception e) {
                    // A decoding failure is logged and the details stay null.
                    Log.d(TAG, e.getMessage());
                }
            }
        } else {
            // Network not up, No internet
            if (error.getLocalizedMessage() != null) {
                // Without a response, the error's own message is shown, falling back to the
                // generic text when it has none.
                releaseDetail = error.getLocalizedMessage();
            } else {
                releaseDetail = context.getApplicationContext().getString(R.string.generic_network_error);
            }
        }

        return new ErrorMessage(releaseTitle, releaseDetail, devDetail);
    }

    public static ErrorMessage parse(Context context, Exception e) {

        String releaseTitle = context.getApplicationContext().getString(R.string.error);
        String releaseDetail, devDetail;

        // May be null when the exception carries no message.
        releaseDetail = e.getLocalizedMessage();
        devDetail = null;

        return new ErrorMessage(releaseTitle, releaseDetail, devDetail);
    }

    public static ErrorMessage parse(String title, String message) {
        // Wraps the given strings directly, with no details and the default code.
        return new ErrorMessage(title, message, null);
    }

}
