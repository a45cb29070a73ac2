/*
 * Stand-in, not the real library: a plain replacement for the Microsoft sign-in service client
 * (MSAL). It signs in the one account that the raw config resource names and issues it an
 * unsigned bearer token (JWT), so that the app runs against the local replacement server.
 */
package com.microsoft.identity.client;

import java.net.URL;

/** The authority that issues the tokens. */
public class Authority {

    private final URL authorityUrl;

    Authority(URL authorityUrl) {
        this.authorityUrl = authorityUrl;
    }

    public URL getAuthorityURL() {
        return authorityUrl;
    }
}
