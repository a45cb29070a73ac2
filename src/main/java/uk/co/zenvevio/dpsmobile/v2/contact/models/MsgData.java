/*
 * Request for the JSON overload of getTransferToken, wrapping a single MsgDataBody in the body
 * field.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.models;

import java.io.Serializable;

public class MsgData implements Serializable {

    private MsgDataBody body;

    public MsgDataBody getBody() {
        return body;
    }

    public void setBody(MsgDataBody body) {
        this.body = body;
    }
}
