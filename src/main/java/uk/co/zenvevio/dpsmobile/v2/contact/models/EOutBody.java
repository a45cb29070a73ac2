/*
 * Top-level request for generateEmailOut that wraps EOutDetails under the JSON key body, so the
 * payload is {"body": {...}}.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EOutBody {

    @SerializedName("body")
    @Expose
    private EOutDetails body;

    public EOutDetails getBody() {
        return body;
    }

    public void setBody(EOutDetails body) {
        this.body = body;
    }

    /**
     * Chainable form of setBody that returns this same instance.
     */
    public EOutBody withBody(EOutDetails body) {
        this.body = body;
        return this;
    }




}
