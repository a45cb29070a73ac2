/*
 * Response of copySentMail, where Gson maps the JSON body key into a ShowBody that stays null if
 * the key is absent.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.models;

import com.google.gson.annotations.SerializedName;

public class MsgBody {
    @SerializedName("body")
    private ShowBody body;

    public ShowBody getBody() {
        return body;
    }

    public void setBody(ShowBody body) {
        this.body = body;
    }
}
