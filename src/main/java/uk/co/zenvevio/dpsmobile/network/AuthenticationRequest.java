/*
 * Holds the context, tag, user, SOAP message and listener for an authentication request, but start
 * has an empty body, so calling it sends nothing and never reaches the listener.
 */
package uk.co.zenvevio.dpsmobile.network;

import android.content.Context;

import java.io.IOException;

import uk.co.zenvevio.dpsmobile.userinfo.User;

/**
 * Used for Authenticating
 */
public class AuthenticationRequest implements INetworkRequest {
    private static final String TAG = "AuthenticationRequest";
    private final Context context;
    private final String contextTag;
    private final ResponseListener listener;
    private final User user;
    private final String soapMessage;

    public AuthenticationRequest(Context context, String contextTag, User user, String soapMessage, ResponseListener listener) {
        // Keeps the application context rather than the passed one, so the request holds no
        // reference to a shorter-lived context such as an activity.
        this.context = context.getApplicationContext();
        this.contextTag = contextTag;
        this.user = user;
        this.soapMessage = soapMessage;
        this.listener = listener;
    }

    @Override
    public void start() throws IOException {
    }
}
