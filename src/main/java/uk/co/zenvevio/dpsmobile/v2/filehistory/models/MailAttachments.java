package uk.co.zenvevio.dpsmobile.v2.filehistory.models;

import java.io.Serializable;

/**
 * One attachment of a stored e-mail, known by its file name.
 */
public class MailAttachments implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
