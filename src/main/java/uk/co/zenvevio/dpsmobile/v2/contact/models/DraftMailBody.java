/*
 * Model returned by draftEmail in the service interface. It holds the message's id and
 * internetMessageId as strings, both null until they are set or deserialized.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.models;

import java.io.Serializable;

public class DraftMailBody implements Serializable {

    private String id;
    private String internetMessageId;

    public String getInternetMessageId() {
        return internetMessageId;
    }

    public void setInternetMessageId(String internetMessageId) {
        this.internetMessageId = internetMessageId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }




}
