/*
 * Exposes a contact's fields through getters only. With no setters, values are set when an
 * instance is built from incoming data, and any getter can return null.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.models;

import java.io.Serializable;

/**
 * One contact of the selected matter, as the contacts search returns it.
 */
public class SelectedContact implements Serializable {

    /**
     * contactId has no getter, so it is held but not exposed.
     */
    private Integer contactId;
    private String name;
    private String company;
    private String telephone;
    private String email;
    private String postCode;
    private String address;
    private String roleOnFile;

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getEmail() {
        return email;
    }

    public String getPostCode() {
        return postCode;
    }

    public String getAddress() {
        return address;
    }

    public String getRoleOnFile() {
        return roleOnFile;
    }
}
