/*
 * Body carrying a hub name and an instance id, read and written through plain accessors.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.models;

import com.google.gson.annotations.SerializedName;

public class ShowBody {
    /**
     * The SerializedName keys equal the field names, so renaming a field keeps the JSON keys
     * unchanged.
     */
    @SerializedName("hubName")
    private String hubName;
    @SerializedName("instanceId")
    private String instanceId;

    public String getHubName() {
        return hubName;
    }

    public void setHubName(String hubName) {
        this.hubName = hubName;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }
}
