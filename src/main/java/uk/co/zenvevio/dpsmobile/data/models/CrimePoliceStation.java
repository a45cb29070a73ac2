package uk.co.zenvevio.dpsmobile.data.models;

/**
 * A police station from the crime look-up: code and name.
 */
public class CrimePoliceStation {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
