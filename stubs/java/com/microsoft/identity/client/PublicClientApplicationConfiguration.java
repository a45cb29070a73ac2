/*
 * Stand-in, not the real library: a plain replacement for the Microsoft sign-in service client
 * (MSAL). It signs in the one account that the raw config resource names and issues it an
 * unsigned bearer token (JWT), so that the app runs against the local replacement server.
 */
package com.microsoft.identity.client;

/** The settings read from the config resource. */
public class PublicClientApplicationConfiguration {

    private final String clientId;
    private final String redirectUri;
    private final Authority defaultAuthority;

    PublicClientApplicationConfiguration(String clientId, String redirectUri, Authority defaultAuthority) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.defaultAuthority = defaultAuthority;
    }

    public String getClientId() {
        return clientId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public Authority getDefaultAuthority() {
        return defaultAuthority;
    }
}
