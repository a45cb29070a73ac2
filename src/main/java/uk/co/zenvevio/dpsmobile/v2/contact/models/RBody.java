/*
 * Response of saveCallRecord and sendCallRecord: a list of Diary entries under body, which is null
 * when the key is absent.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.models;

import java.io.Serializable;
import java.util.List;

public class RBody implements Serializable {
    private List<Diary> body = null;

    public List<Diary> getBody() {
        return body;
    }

    public void setBody(List<Diary> body) {
        this.body = body;
    }
}
