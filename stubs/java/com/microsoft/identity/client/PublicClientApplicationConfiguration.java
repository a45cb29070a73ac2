/*
 * Stand-in, not the real library: a plain replacement for the Microsoft sign-in service client
 * (MSAL). It signs in the one account that the raw config resource names and issues it an
 * unsigned bearer token (JWT), so that the app runs against the local replacement server.
 */
package com.microsoft.identity.client;

/** The settings read from the config resource that the app asks for. */
public class PublicClientApplicationConfiguration {

    private final Authority defaultAuthority;

    PublicClientApplicationConfiguration(Authority defaultAuthority) {
        this.defaultAuthority = defaultAuthority;
    }

    public Authority getDefaultAuthority() {
        return defaultAuthority;
    }
}
