/*
 * Stand-in, not the real library: a plain replacement for the Microsoft sign-in service client
 * (MSAL). It signs in the one account that the raw config resource names and issues it an
 * unsigned bearer token (JWT), so that the app runs against the local replacement server.
 */
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

/** A client application that may hold several accounts. */
public interface IMultipleAccountPublicClientApplication extends IPublicClientApplication {

    void acquireToken(android.app.Activity activity, String[] scopes, AuthenticationCallback callback);

    /** The account whose id or username is the identifier, or null when none is known. */
    IAccount getAccount(String identifier) throws InterruptedException, MsalException;

    IAuthenticationResult acquireTokenSilent(String[] scopes, IAccount account, String authority)
            throws MsalException, InterruptedException;

    void acquireTokenSilentAsync(String[] scopes, IAccount account, String authority,
                                 SilentAuthenticationCallback callback);
}
