/*
 * Holds one "to" recipient of a stored e-mail, which wraps a name and an address; only the address
 * has a getter.
 */
package uk.co.zenvevio.dpsmobile.v2.filehistory.models;

import java.io.Serializable;

/**
 * One "to" recipient of a stored e-mail.
 */
public class ToRecipient implements Serializable {

    private EmailAddress emailAddress;

    public EmailAddress getEmailAddress() {
        return emailAddress;
    }

    public static class EmailAddress implements Serializable {

        private String name;
        private String address;

        public String getAddress() {
            return address;
        }
    }
}
