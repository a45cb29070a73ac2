package uk.co.zenvevio.dpsmobile.v2.filehistory.models;

import java.io.Serializable;
import java.util.List;

/**
 * An e-mail message stored in a diary entry: subject, HTML body, recipients and attachment names.
 */
public class Data implements Serializable {

    private String subject;
    private Body body;
    private List<ToRecipient> toRecipients = null;
    private List<MailAttachments> attachments = null;

    public String getSubject() {
        return subject;
    }

    public Body getBody() {
        return body;
    }

    public List<ToRecipient> getToRecipients() {
        return toRecipients;
    }

    public List<MailAttachments> getAttachments() {
        return attachments;
    }

    /**
     * The mail body; content is HTML when contentType says so.
     */
    public static class Body implements Serializable {

        private String contentType;
        private String content;

        public String getContent() {
            return content;
        }
    }
}
