package uk.co.zenvevio.dpsmobile.v2.filehistory.models;

/**
 * A device contact offered as a recipient suggestion: name, e-mail address and phone.
 */
public class ContactModel {

    private String name;
    private String email;
    private String phone;

    public ContactModel(String name, String email, String phone) {
        this.name = name;
        this.email = email;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
