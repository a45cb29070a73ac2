/*
 * Request for sendCallRecord: Gson writes the OCBody under the key body, which gives {"body":
 * {...}}.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.models;

import java.io.Serializable;

public class OutBoundCall implements Serializable {

    private OCBody body;

    public OCBody getBody() {
        return body;
    }

    public void setBody(OCBody body) {
        this.body = body;
    }
}
