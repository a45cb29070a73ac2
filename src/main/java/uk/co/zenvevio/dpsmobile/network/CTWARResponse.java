package uk.co.zenvevio.dpsmobile.network;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;

/**
 * The object used for handling CTWARResponses from the back end.
 *
 * <p>
 *     Upon construction and method of the CTWARResponse class, it will only
 *     provide the success status and json link upon acceptance from back end.
 *     Other responses will be handled and processed and the user notified.
 * </p>
 *
 */
public class CTWARResponse<T> {
    private String count;
    private JSONArray detailStatus;
    public String status;
    private T json;

    /**
     * STATUS is read first. If that key is absent, the JSONException is only printed, no popup is
     * shown and status stays null. When DATA is present it becomes json whatever the status.
     * Without DATA, a Success response is kept whole as json and any other status shows a popup.
     * The cast to T is unchecked, so a wrong T only surfaces where the caller uses the value.
     */
    public CTWARResponse(String title, JSONObject response, Context context, String message) {
        try {
            status = response.getString(WebAPIConstants.STATUS);
            if (response.has(WebAPIConstants.DATA)) {
                if (response.has(WebAPIConstants.DATA)) {
                    json = (T) response.get(WebAPIConstants.DATA);
                    Log.d("SpitfireWAR: ", json.toString());
                }
            } else {
                Log.d(context.getString(R.string.response_not_valid), response.toString());
                if (status.equals(Status.SUCCESS))
                    json = (T) response;
                else
                    // Log the whole response
                    ErrorHandler.showErrorPopupFromService(context, title, message, ErrorHandler.ErrorDetailType.SERVER_RESPONSE.getValue() + response.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.showErrorPopupFromService(context, title, message, ErrorHandler.ErrorDetailType.EXCEPTION.getValue() + e.toString());
        }
    }

    public boolean isSuccess() {
        // Case-sensitive match against "Success".
        return status.equals(Status.SUCCESS);
    }

    public T getJson() {
        return json;
    }

    public int getCount() {
        return Integer.parseInt(count);
    }

    public static class Status {
        static final String SUCCESS = "Success";
        static final String FAIL = "Fail";
        static final String EXCEPTION = "Exception";
        static final String INVALID_PAYLOAD = "InvalidPayload";
    }
}
