/*
 * Plain holder for a group's id, name and type, all strings, readable through the public fields or
 * the getters and setters; nothing checks or converts the values.
 */
package uk.co.zenvevio.dpsmobile.data.models;

/**
 * Mutable group row: id, display name and group type.
 */
public class DictationGroup {

    public String groupId;
    public String name;
    public String type;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
