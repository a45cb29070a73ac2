package uk.co.zenvevio.dpsmobile.v2.contact.models;

import java.io.Serializable;

/**
 * One mail item to copy into the matter: the message id, its owner's address and the transfer
 * token.
 */
public class ItemAccess implements Serializable {

    private String itemId;
    private String messageId;
    private String userEmail;
    private String token;
}
