/*
 * Pairs an MSAL multiple-account public client application with an IAccount through plain getters
 * and setters; both start null.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.utils;

import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;

import java.io.Serializable;

public class MSALProject implements Serializable {
    /**
     * Set independently of account, so either may be null while the other is set.
     */
    private IMultipleAccountPublicClientApplication registeredApplication;
    private IAccount account;

    public IMultipleAccountPublicClientApplication getRegisteredApplication() {
        return registeredApplication;
    }

    public void setRegisteredApplication(IMultipleAccountPublicClientApplication registeredApplication) {
        this.registeredApplication = registeredApplication;
    }

    public IAccount getAccount() {
        return account;
    }

    public void setAccount(IAccount account) {
        this.account = account;
    }
}
