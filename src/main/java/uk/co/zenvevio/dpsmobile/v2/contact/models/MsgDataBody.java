package uk.co.zenvevio.dpsmobile.v2.contact.models;

import java.io.Serializable;
import java.util.List;

/**
 * The file types a transfer token is asked for, for example ["msg"].
 */
public class MsgDataBody implements Serializable {

    private List<String> types = null;

    public MsgDataBody() {
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }
}
