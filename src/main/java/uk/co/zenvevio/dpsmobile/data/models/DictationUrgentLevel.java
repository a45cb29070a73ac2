package uk.co.zenvevio.dpsmobile.data.models;

/**
 * Mutable pairing of an urgency level id and a display name.
 */
public class DictationUrgentLevel {

    public String levelId;
    public String name;

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
