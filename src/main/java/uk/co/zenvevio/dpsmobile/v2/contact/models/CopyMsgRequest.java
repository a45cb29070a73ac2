/*
 * Serializable wrapper for one CopyMsgRequestBody, held in the body field with a plain getter and
 * setter.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.models;

import java.io.Serializable;

public class CopyMsgRequest implements Serializable {

    private CopyMsgRequestBody body;

    public CopyMsgRequestBody getBody() {
        return body;
    }

    public void setBody(CopyMsgRequestBody body) {
        this.body = body;
    }


}
