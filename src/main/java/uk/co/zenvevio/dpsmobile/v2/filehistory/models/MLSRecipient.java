package uk.co.zenvevio.dpsmobile.v2.filehistory.models;

import java.util.List;

/**
 * The e-mail look-up of a case: the suggested review date and note, and the case's contacts.
 */
public class MLSRecipient {

    private String reviewDate;
    private String reviewNote;
    private List<ContactList> contactList = null;

    public String getReviewDate() {
        return reviewDate;
    }

    public String getReviewNote() {
        return reviewNote;
    }

    public List<ContactList> getContactList() {
        return contactList;
    }
}
