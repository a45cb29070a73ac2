/*
 * The fields have no accessors or setters. toRecipients starts null and stays so unless it is
 * filled when an instance is built from data.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.models;

import java.io.Serializable;
import java.util.List;

/**
 * One message of a Graph message list.
 */
public class Value implements Serializable {

    private String id;
    private String subject;
    private String internetMessageId;
    private Body body;
    private Sender sender;
    private From from;
    private List<ToRecipient> toRecipients = null;
    private Flag flag;
}
