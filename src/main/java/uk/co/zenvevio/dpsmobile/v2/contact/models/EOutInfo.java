/*
 * Gson model for one file entry in EOutDetails.fileInfo: inline attachments plus a string token,
 * note, letter name and date, each with a getter, a setter and a chainable with method.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EOutInfo {

    /**
     * Elements are untyped Objects: Gson writes each one by its runtime type and, when reading,
     * builds maps, lists, strings, doubles or booleans.
     */
    @SerializedName("inlineAttachments")
    @Expose
    private List<Object> inlineAttachments = null;
    /**
     * Plain String fields; under Gson's default settings any that are left null are omitted from
     * the JSON.
     */
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("note")
    @Expose
    private String note;
    @SerializedName("letterName")
    @Expose
    private String letterName;
    /**
     * Uses the same dateDn key as EOutDetails, but the two values are stored and sent
     * independently.
     */
    @SerializedName("dateDn")
    @Expose
    private String dateDn;

    public List<Object> getInlineAttachments() {
        return inlineAttachments;
    }

    public void setInlineAttachments(List<Object> inlineAttachments) {
        this.inlineAttachments = inlineAttachments;
    }

    /**
     * Keeps the caller's list instance rather than a copy, then returns this for chaining.
     */
    public EOutInfo withInlineAttachments(List<Object> inlineAttachments) {
        this.inlineAttachments = inlineAttachments;
        return this;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public EOutInfo withToken(String token) {
        this.token = token;
        return this;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public EOutInfo withNote(String note) {
        this.note = note;
        return this;
    }

    public String getLetterName() {
        return letterName;
    }

    public void setLetterName(String letterName) {
        this.letterName = letterName;
    }

    public EOutInfo withLetterName(String letterName) {
        this.letterName = letterName;
        return this;
    }

    public String getDateDn() {
        return dateDn;
    }

    public void setDateDn(String dateDn) {
        this.dateDn = dateDn;
    }

    public EOutInfo withDateDn(String dateDn) {
        this.dateDn = dateDn;
        return this;
    }


}
