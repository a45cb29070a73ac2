/*
 * Serializable wrapper around a list of Body entries, each pairing a letter name with a token
 * string and a storage kind.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.models;

import java.io.Serializable;
import java.util.List;

public class TransferToken implements Serializable {

    /**
     * Stays null until setBody is called, so callers must check it before iterating.
     */
    private List<Body> body = null;

    public List<Body> getBody() {
        return body;
    }

    public void setBody(List<Body> body) {
        this.body = body;
    }

    /**
     * Body is an inner, non-static class, so creating one with new needs an enclosing
     * TransferToken instance.
     */
    public class Body {
        private String letterName;
        private String token;

        private String storageKind;

        public String getLetterName() {
            return letterName;
        }

        public void setLetterName(String letterName) {
            this.letterName = letterName;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getStorageKind() {
            return storageKind;
        }

        public void setStorageKind(String storageKind) {
            this.storageKind = storageKind;
        }
    }
}
