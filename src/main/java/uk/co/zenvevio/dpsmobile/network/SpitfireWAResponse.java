/*
 * Wraps the server's standard JSON envelope. The constructor reads the status string and, on
 * success, takes the data field as T. A missing status, a failure with a non-empty message, or any
 * exception while parsing shows an error popup through ErrorHandler. Callers then check isSuccess
 * before reading getJson.
 */
package uk.co.zenvevio.dpsmobile.network;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;

/**
 * The Spitfire (DPS) standard WebAPI wrapper for its standard response JSON
 */
public class SpitfireWAResponse<T> {

    private String status;
    private JSONArray detailStatus;
    private T json;

    public SpitfireWAResponse(String title, JSONObject response, Context context, String message){
        try {
            // When there is no response or no status field, status stays null, so isSuccess
            // returns false. The popup detail is the server-response prefix plus the raw response
            // text.
            if(response == null || !response.has(WebAPIConstants.STATUS)){
                Log.d(context.getString(R.string.response_not_valid), String.valueOf(response));
                ErrorHandler.showErrorPopupFromService(context, title, message,
                        ErrorHandler.ErrorDetailType.SERVER_RESPONSE.getValue() + String.valueOf(response));
            } else {
                status = response.getString(WebAPIConstants.STATUS);

                if(isSuccess()){
                    // A success without a data field returns early and leaves json null, so
                    // callers must allow for a null from getJson.
                    if(!response.has(WebAPIConstants.DATA)) return;
                    // The cast is unchecked because of erasure, so a wrong T only fails where the
                    // caller uses the value.
                    json = (T)response.get(WebAPIConstants.DATA);
                    Log.d("SpitfireWAR: ", json.toString());
                }else{
                    // An empty message makes a failed status silent: no popup is shown.
                    if(!message.isEmpty()){
                        ErrorHandler.showErrorPopupFromService(context, title, message,
                                response.toString());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorHandler.showErrorPopupFromService(context, title, message,
                    ErrorHandler.ErrorDetailType.JSON_EXCEPTION.getValue() + e.toString());
        } catch (Exception e){
            e.printStackTrace();
            ErrorHandler.showErrorPopupFromService(context, title, message,
                    ErrorHandler.ErrorDetailType.EXCEPTION.getValue() + e.toString());
        }
    }

    /* General purpose: */

    public boolean isSuccess(){
        // Status is null when the response was invalid or getString threw.
        if(status != null) {
            return status.equals(Status.SUCCESS);
        }else {
            return false;
        }
    }

    public T getJson() {
        return json;
    }


    /**
     * Only SUCCESS is compared here, with an exact, case-sensitive equals.
     */
    public static class Status {
        public final static String SUCCESS = "Success";
        public final static String FAIL = "Fail";
        public final static String EXCEPTION = "Exception";
        public final static String INVALID_PAYLOAD = "InvalidPayload";
    }
}
