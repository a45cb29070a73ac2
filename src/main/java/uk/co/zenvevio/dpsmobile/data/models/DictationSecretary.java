package uk.co.zenvevio.dpsmobile.data.models;

/**
 * Mutable pairing of a secretary (typist) id and a display name.
 */
public class DictationSecretary {

    public String secretaryId;
    public String name;

    public String getSecretaryId() {
        return secretaryId;
    }

    public void setSecretaryId(String secretaryId) {
        this.secretaryId = secretaryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
