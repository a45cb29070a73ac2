/*
 * Stand-in, not the real library: a plain replacement for the Microsoft sign-in service client
 * (MSAL). It signs in the one account that the raw config resource names and issues it an
 * unsigned bearer token (JWT), so that the app runs against the local replacement server.
 */
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

/**
 * Built from a raw config resource such as
 * {"client_id", "redirect_uri", "authority", "tenant_id", "account": {"unique_name", "name"}}.
 * Sign-in needs no user input: the config's account is signed in. Tokens last one hour.
 */
public class PublicClientApplication implements IMultipleAccountPublicClientApplication {

    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;

    private final PublicClientApplicationConfiguration configuration;
    private final String tenantId;
    private final Account account;

    private PublicClientApplication(JSONObject config) throws JSONException, IOException {
        // A config without a client id is refused, as the sign-in service would refuse it.
        config.getString("client_id");
        configuration = new PublicClientApplicationConfiguration(new Authority(new URL(config.getString("authority"))));
        tenantId = config.getString("tenant_id");
        JSONObject user = config.getJSONObject("account");
        String uniqueName = user.getString("unique_name");
        account = new Account(UUID.nameUUIDFromBytes(uniqueName.getBytes(StandardCharsets.UTF_8)).toString(),
                uniqueName, user.optString("name", uniqueName));
    }

    /**
     * Reads the config resource and tells the listener on the main thread.
     */
    public static void createMultipleAccountPublicClientApplication(Context context, int configFileResourceId,
            IPublicClientApplication.IMultipleAccountApplicationCreatedListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        try (InputStream in = context.getResources().openRawResource(configFileResourceId)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            PublicClientApplication application = new PublicClientApplication(
                    new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8)));
            main.post(() -> listener.onCreated(application));
        } catch (Exception e) {
            MsalClientException error = new MsalClientException("Invalid configuration: " + e);
            main.post(() -> listener.onError(error));
        }
    }

    @Override
    public PublicClientApplicationConfiguration getConfiguration() {
        return configuration;
    }

    /** Signs in the config's account; the answer comes on the main thread. */
    @Override
    public void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback) {
        // MSAL opens an interactive sign-in in the given activity and can end in onCancel; here
        // the activity is ignored, onCancel is never called, and the request takes the same path
        // as a silent one.
        answer(scopes, account, callback);
    }

    @Override
    public IAccount getAccount(String identifier) {
        if (identifier != null && (identifier.equals(account.id) || identifier.equalsIgnoreCase(account.username))) {
            return account;
        }
        return null;
    }

    @Override
    public IAuthenticationResult acquireTokenSilent(String[] scopes, IAccount account, String authority)
            throws MsalException {
        // The authority argument is ignored here, while MSAL uses it to choose where the token
        // comes from; every token here names the config's tenant as its issuer.
        if (account == null || getAccount(account.getId()) == null) {
            throw new MsalClientException("No signed-in account matches");
        }
        if (scopes == null || scopes.length == 0) {
            throw new MsalClientException("No scope given");
        }
        return issue(scopes);
    }

    @Override
    public void acquireTokenSilentAsync(String[] scopes, IAccount account, String authority,
                                        SilentAuthenticationCallback callback) {
        answer(scopes, account, callback);
    }

    private void answer(String[] scopes, IAccount account, SilentAuthenticationCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            IAuthenticationResult result = acquireTokenSilent(scopes, account, null);
            main.post(() -> callback.onSuccess(result));
        } catch (MsalException e) {
            main.post(() -> callback.onError(e));
        }
    }

    private IAuthenticationResult issue(String[] scopes) throws MsalClientException {
        long now = System.currentTimeMillis();
        Date expiresOn = new Date(now + TOKEN_LIFETIME_MS);
        // The audience is the scope's resource; a ".default" scope grants what the app was given.
        String scope = scopes[0];
        int slash = scope.lastIndexOf('/');
        String resource = slash > 0 ? scope.substring(0, slash) : scope;
        String permission = slash > 0 ? scope.substring(slash + 1) : "user_impersonation";
        if (permission.equals(".default")) {
            permission = "user_impersonation";
        }
        try {
            JSONObject header = new JSONObject().put("typ", "JWT").put("alg", "none");
            JSONObject claims = new JSONObject()
                    .put("aud", resource)
                    .put("iss", "https://sts.windows.net/" + tenantId + "/")
                    .put("iat", now / 1000)
                    .put("nbf", now / 1000)
                    .put("exp", expiresOn.getTime() / 1000)
                    .put("name", account.name)
                    .put("oid", account.id)
                    .put("scp", permission)
                    .put("tid", tenantId)
                    .put("unique_name", account.username)
                    .put("upn", account.username)
                    .put("ver", "1.0");
            // Tokens from the Microsoft identity platform are signed; here the header says alg
            // none and the third part is only the encoded word "unsigned", so the token carries no
            // signature that can be checked.
            String token = encode(header.toString()) + "." + encode(claims.toString()) + "." + encode("unsigned");
            return new Result(token, expiresOn, account);
        } catch (JSONException e) {
            throw new MsalClientException(e.toString());
        }
    }

    private static String encode(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static final class Account implements IAccount {

        private final String id;
        private final String username;
        private final String name;

        Account(String id, String username, String name) {
            this.id = id;
            this.username = username;
            this.name = name;
        }

        @Override
        public String getUsername() {
            return username;
        }

        @Override
        public String getId() {
            return id;
        }
    }

    private static final class Result implements IAuthenticationResult {

        private final String accessToken;
        private final Date expiresOn;
        private final IAccount account;

        Result(String accessToken, Date expiresOn, IAccount account) {
            this.accessToken = accessToken;
            this.expiresOn = expiresOn;
            this.account = account;
        }

        @Override
        public String getAccessToken() {
            return accessToken;
        }

        @Override
        public Date getExpiresOn() {
            return expiresOn;
        }

        @Override
        public IAccount getAccount() {
            return account;
        }
    }
}
