package uk.co.zenvevio.dpsmobile.network;

import android.content.Context;

import java.util.UUID;

/**
 * User Traceparent Id for API Calls
 */

public class Traceparent {

    //Version-Trace id-request id-trace flags
    private static Traceparent instance;
    private Context context;
    private String sessionId;

    /** Length of the request id in hex characters */
    private final int REQUEST_ID_LENGTH = 16;

    private Traceparent(Context context) {
        this.context = context;
        setNewSessionId();
    }

    public static Traceparent getInstance(Context context) {
        if (instance == null) {
            instance = new Traceparent(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Builds "00-<session id>-<request id>-01": 32 hex characters from the session UUID, then 16
     * fresh ones per call.
     */
    public String getTraceparentString(){
        StringBuilder str = new StringBuilder();

        str.append("00-");
        str.append(getSessionId());
        str.append("-");
        str.append(getRequestId());
        str.append("-01");

        return str.toString();
    }

    private String getSessionId(){
        return sessionId;
    }

    /**
     * Called once when the instance is made; a later call starts a new session id.
     */
    public void setNewSessionId(){
        UUID uuid = UUID.randomUUID();

        String id = uuid.toString().replaceAll("-", "");
        sessionId = id.toLowerCase();
    }

    /**
     * Keeps the first 16 of 32 hex characters; index 12 is always the UUID version digit '4',
     * leaving 60 random bits.
     */
    private String getRequestId(){
        UUID uuid = UUID.randomUUID();
        String id = uuid.toString().replaceAll("-", "");
        id = id.toLowerCase();

        return id.substring(0,REQUEST_ID_LENGTH);
    }
}
