/*
 * Serializable bean describing one instance: its id, a runtime status string, free-form custom
 * status and output objects, and created and last-updated times. Values are set and read only
 * through plain getters and setters, with no validation or parsing.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.models;

import java.io.Serializable;

public class RuntimeStatus implements Serializable {

    private String instanceId;
    private String runtimeStatus;
    /**
     * customStatus and output are typed Object, so whatever a caller or deserializer puts there is
     * kept as is and readers must cast it themselves.
     */
    private Object customStatus;
    private Object output;
    /**
     * Both times are raw strings; no date format is enforced here.
     */
    private String createdTime;
    private String lastUpdatedTime;

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getRuntimeStatus() {
        return runtimeStatus;
    }

    public void setRuntimeStatus(String runtimeStatus) {
        this.runtimeStatus = runtimeStatus;
    }

    public Object getCustomStatus() {
        return customStatus;
    }

    public void setCustomStatus(Object customStatus) {
        this.customStatus = customStatus;
    }

    public Object getOutput() {
        return output;
    }

    public void setOutput(Object output) {
        this.output = output;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(String lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

}
