/*
 * Wraps a back-end JSON response: the DATA field is cast to T and kept for getJson, and the status
 * is read without requiring it. Any response lacking DATA, or any exception while reading, raises
 * a global error popup through ErrorHandler.showErrorPopupFromService, with the passed title as
 * location and message as summary. Callers check isSuccess and then read getJson.
 */
package uk.co.zenvevio.dpsmobile.network;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;

/**
 * Like CTWARResponse, but a missing status is not an error. A response without DATA always shows
 * a popup, and JSON errors show one with the JSON_EXCEPTION prefix.
 */
public class FHWARResponse<T> {
    private String count;
    private JSONArray detailStatus;
    private T json;
    private String status;

    public FHWARResponse(String title, JSONObject response, Context context, String message) {
        try {
            // optString returns an empty string when STATUS is absent, so isSuccess is false
            // instead of the constructor throwing.
            status = response.optString(WebAPIConstants.STATUS);
            if (response.has(WebAPIConstants.DATA)) {
                if (response.has(WebAPIConstants.DATA)) {
                    // The cast to T is unchecked, so a type mismatch surfaces only where the
                    // caller uses the value.
                    json = (T) response.get(WebAPIConstants.DATA);
                    Log.d("SpitfireWAR: ", json.toString());
                }
            } else {
                Log.d(context.getString(R.string.response_not_valid), response.toString());
                // Log the whole response
                ErrorHandler.showErrorPopupFromService(context, title, message, ErrorHandler.ErrorDetailType.SERVER_RESPONSE.getValue() + response.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorHandler.showErrorPopupFromService(context, title, message, ErrorHandler.ErrorDetailType.JSON_EXCEPTION.getValue() + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.showErrorPopupFromService(context, title, message, ErrorHandler.ErrorDetailType.EXCEPTION.getValue() + e.toString());
        }
    }

    public boolean isSuccess() {
        return Status.SUCCESS.equals(status);
    }

    public T getJson() {
        return json;
    }

    public int getCount() {
        return Integer.parseInt(count);
    }

    /**
     * Only SUCCESS is compared in this class.
     */
    public static class Status {
        static final String SUCCESS = "Success";
        static final String FAIL = "Fail";
        static final String EXCEPTION = "Exception";
        static final String INVALID_PAYLOAD = "InvalidPayload";
    }
}
