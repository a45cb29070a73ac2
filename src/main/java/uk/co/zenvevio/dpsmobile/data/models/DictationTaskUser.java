/*
 * Simple mutable pair of a task user id and a name, exposed both as public fields and through
 * getters and setters, and both start as null.
 */
package uk.co.zenvevio.dpsmobile.data.models;

public class DictationTaskUser {

    public String taskUserId;
    public String name;

    public String getTaskUserId() {
        return taskUserId;
    }

    public void setTaskUserId(String taskUserId) {
        this.taskUserId = taskUserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
