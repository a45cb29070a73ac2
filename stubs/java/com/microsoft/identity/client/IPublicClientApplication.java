/*
 * Stand-in, not the real library: a plain replacement for the Microsoft sign-in service client
 * (MSAL). It signs in the one account that the raw config resource names and issues it an
 * unsigned bearer token (JWT), so that the app runs against the local replacement server.
 */
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

/** A client application built from a config resource. */
public interface IPublicClientApplication {

    PublicClientApplicationConfiguration getConfiguration();

    /** Told on the main thread once the application is built from its config, or why it could not be. */
    interface IMultipleAccountApplicationCreatedListener {

        void onCreated(IMultipleAccountPublicClientApplication application);

        void onError(MsalException exception);
    }
}
