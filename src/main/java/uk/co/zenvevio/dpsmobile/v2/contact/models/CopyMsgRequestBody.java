/*
 * Holds a list of ItemAccess entries that starts null, and the getter returns the very list the
 * setter stored, with no copy.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.models;

import java.io.Serializable;
import java.util.List;

public class CopyMsgRequestBody implements Serializable {

    private List<ItemAccess> itemAccess = null;

    public List<ItemAccess> getItemAccess() {
        return itemAccess;
    }

    public void setItemAccess(List<ItemAccess> itemAccess) {
        this.itemAccess = itemAccess;
    }
}
