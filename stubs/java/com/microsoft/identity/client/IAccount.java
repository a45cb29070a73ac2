/*
 * Stand-in, not the real library: a plain replacement for the Microsoft sign-in service client
 * (MSAL). It signs in the one account that the raw config resource names and issues it an
 * unsigned bearer token (JWT), so that the app runs against the local replacement server.
 */
package com.microsoft.identity.client;

/** A signed-in account. */
public interface IAccount {

    String getUsername();

    String getId();
}
