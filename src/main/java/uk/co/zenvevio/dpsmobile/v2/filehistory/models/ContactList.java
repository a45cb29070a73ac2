package uk.co.zenvevio.dpsmobile.v2.filehistory.models;

import java.io.Serializable;

/**
 * Plain holder with no validation. Every field starts null except chkBxStatus, and each setter
 * stores the reference it is given. Java serialization of an instance works only if every non-null
 * Object field holds a serializable value at that moment; otherwise writeObject throws
 * NotSerializableException. No serialVersionUID is declared, so the default one is computed from
 * the class shape. Adding, removing or retyping a field therefore makes instances serialized
 * earlier fail to read back, with InvalidClassException.
 */
public class ContactList implements Serializable {

    /**
     * Boxed, so this is null until set. Unboxing it into an int before a value arrives throws
     * NullPointerException.
     */
    private Integer contactId;
    private String name;
    /**
     * Typed as Object, so callers must test the runtime type before casting. The class never
     * checks or converts what is stored here or in the other Object fields.
     */
    private Object company;
    private Object telephone;
    private String email;
    private Object postCode;
    private Object address;
    private Object roleOnFile;
    /**
     * Accessors for this group are spelled getCT.... Bean introspection keeps the leading capitals
     * when the first two letters are both upper case. So getCTGeneral yields the property
     * "CTGeneral", not "cTGeneral".
     */
    private Object cTGeneral;
    private Object cTSalutation;
    private Object cTCompanyName;
    private Object cTAddress1;
    private Object cTAddress2;
    private Object cTTown;
    private Object cTCounty;
    private Object cTPostCode;
    private Object cTTelephone;
    private Object cTJobDescription;
    /**
     * Unlike email, which is a String, this is an Object. The class never keeps the two in step.
     */
    private Object cTEmail;
    private Object cTTitle;
    private Object cTInitials;
    private Object cTForename;
    private Object cTSurname;
    private Object cTDXNumber;
    private Object cTDXArea;
    private Object cTTelephone2;
    private Object cTTelephone3;
    private Object cTFax;
    private Object cTEmail2;
    private Object cTSpeciality;
    private Object cTName;
    private Object cTIntroduction;
    private Object cTGender;
    private Object cTEthnic;
    private Object cTMStat;
    private Object cTBirthName;
    private Object cTBirthPlace;
    /**
     * Held as Object, and the class does no date parsing or formatting. The stored value keeps
     * whatever form the setter received, as do the user date fields below.
     */
    private Object cTBirthDate;
    private Object cTOpenDate;
    private Object cTFeeEarner;
    private Object cTDisabMonitor;
    private Object cTSICCode;
    private Object cTTitle2;
    private Object cTMiddleNames;
    private Object cTUser1;
    private Object cTUser2;
    private Object cTUser3;
    private Object cTUser4;
    private Object cTUserDate1;
    private Object cTUserDate2;
    private Object cTUser5;
    private Object cTUser6;
    private Object cTUser7;
    private Object cTUser8;
    private Object cTUser9;
    private Object cTUser10;
    private Object cTDetails;
    /**
     * Accessors for this group are spelled getCt..., so bean introspection gives names that match
     * the fields: getCtCCompanyName yields "ctCCompanyName". The two groups map differently, so
     * keep each accessor's exact spelling when renaming.
     */
    private Object ctCCompanyName;
    private Object ctCAddress1;
    private Object ctCAddress2;
    private Object ctCTown;
    private Object ctCCounty;
    private Object ctCPostCode;
    private Object ctCEmail;
    private Object ctCWebSite;
    private Object ctCTelephone;
    private Object ctCFax;
    private Object ctCSpeciality;
    private Object ctCDX;
    private Object ctCSICSector;
    private Object ctCTelephone2;
    private Object ctCMisc1;
    private Object ctCMisc2;
    /**
     * Stored as given, with no check against any set of allowed values.
     */
    private String contactType;
    /**
     * Boxed like contactId, so it is null until set.
     */
    private Integer screenId;
    /**
     * Starts false rather than null, so getChkStatus can unbox it before any setter call.
     */
    private Boolean chkBxStatus = false;

    /**
     * Null until set, and stored without copying.
     */
    private Object salAccountRef;
    /**
     * Boxed Boolean with three states: true, false, and null when never set. A direct test such as
     * if (getIsLeadClient()) throws NullPointerException while it is null.
     */
    private Boolean isLeadClient;
    private Object leadClientRef;

    /**
     * Leaves every field null except chkBxStatus, which is false.
     */
    public ContactList() {
    }

    /**
     * Takes a primitive, so the field can never become null through this method.
     */
    public void setChkStatus(boolean status) {
        this.chkBxStatus = status;
    }

    /**
     * Unboxing is safe here because the field starts false and the only setter takes a primitive.
     * The accessor names do not follow the field name, so bean-based tools see a property named
     * "chkStatus", not "chkBxStatus".
     */
    public boolean getChkStatus() {
        return this.chkBxStatus;
    }

    /**
     *
     * @return
     * The contactId
     */
    public Integer getContactId() {
        return contactId;
    }

    /**
     *
     * @param contactId
     * The contactId
     */
    public void setContactId(Integer contactId) {
        // Accepts null, and checks neither range nor uniqueness.
        this.contactId = contactId;
    }

    /**
     *
     * @return
     * The name
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @param name
     * The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     *
     * @return
     * The company
     */
    public Object getCompany() {
        return company;
    }

    /**
     *
     * @param company
     * The company
     */
    public void setCompany(Object company) {
        this.company = company;
    }

    /**
     *
     * @return
     * The telephone
     */
    public Object getTelephone() {
        return telephone;
    }

    /**
     *
     * @param telephone
     * The telephone
     */
    public void setTelephone(Object telephone) {
        this.telephone = telephone;
    }

    /**
     *
     * @return
     * The email
     */
    public String getEmail() {
        return email;
    }

    /**
     *
     * @param email
     * The email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     *
     * @return
     * The postCode
     */
    public Object getPostCode() {
        return postCode;
    }

    /**
     *
     * @param postCode
     * The postCode
     */
    public void setPostCode(Object postCode) {
        this.postCode = postCode;
    }

    /**
     *
     * @return
     * The address
     */
    public Object getAddress() {
        return address;
    }

    /**
     *
     * @param address
     * The address
     */
    public void setAddress(Object address) {
        this.address = address;
    }

    /**
     *
     * @return
     * The roleOnFile
     */
    public Object getRoleOnFile() {
        return roleOnFile;
    }

    /**
     *
     * @param roleOnFile
     * The roleOnFile
     */
    public void setRoleOnFile(Object roleOnFile) {
        this.roleOnFile = roleOnFile;
    }

    /**
     *
     * @return
     * The cTGeneral
     */
    public Object getCTGeneral() {
        return cTGeneral;
    }

    /**
     *
     * @param cTGeneral
     * The cTGeneral
     */
    public void setCTGeneral(Object cTGeneral) {
        this.cTGeneral = cTGeneral;
    }

    /**
     *
     * @return
     * The cTSalutation
     */
    public Object getCTSalutation() {
        return cTSalutation;
    }

    /**
     *
     * @param cTSalutation
     * The cTSalutation
     */
    public void setCTSalutation(Object cTSalutation) {
        this.cTSalutation = cTSalutation;
    }

    /**
     *
     * @return
     * The cTCompanyName
     */
    public Object getCTCompanyName() {
        return cTCompanyName;
    }

    /**
     *
     * @param cTCompanyName
     * The cTCompanyName
     */
    public void setCTCompanyName(Object cTCompanyName) {
        this.cTCompanyName = cTCompanyName;
    }

    /**
     *
     * @return
     * The cTAddress1
     */
    public Object getCTAddress1() {
        return cTAddress1;
    }

    /**
     *
     * @param cTAddress1
     * The cTAddress1
     */
    public void setCTAddress1(Object cTAddress1) {
        this.cTAddress1 = cTAddress1;
    }

    /**
     *
     * @return
     * The cTAddress2
     */
    public Object getCTAddress2() {
        return cTAddress2;
    }

    /**
     *
     * @param cTAddress2
     * The cTAddress2
     */
    public void setCTAddress2(Object cTAddress2) {
        this.cTAddress2 = cTAddress2;
    }

    /**
     *
     * @return
     * The cTTown
     */
    public Object getCTTown() {
        return cTTown;
    }

    /**
     *
     * @param cTTown
     * The cTTown
     */
    public void setCTTown(Object cTTown) {
        this.cTTown = cTTown;
    }

    /**
     *
     * @return
     * The cTCounty
     */
    public Object getCTCounty() {
        return cTCounty;
    }

    /**
     *
     * @param cTCounty
     * The cTCounty
     */
    public void setCTCounty(Object cTCounty) {
        this.cTCounty = cTCounty;
    }

    /**
     *
     * @return
     * The cTPostCode
     */
    public Object getCTPostCode() {
        return cTPostCode;
    }

    /**
     *
     * @param cTPostCode
     * The cTPostCode
     */
    public void setCTPostCode(Object cTPostCode) {
        this.cTPostCode = cTPostCode;
    }

    /**
     *
     * @return
     * The cTTelephone
     */
    public Object getCTTelephone() {
        return cTTelephone;
    }

    /**
     *
     * @param cTTelephone
     * The cTTelephone
     */
    public void setCTTelephone(Object cTTelephone) {
        this.cTTelephone = cTTelephone;
    }

    /**
     *
     * @return
     * The cTJobDescription
     */
    public Object getCTJobDescription() {
        return cTJobDescription;
    }

    /**
     *
     * @param cTJobDescription
     * The cTJobDescription
     */
    public void setCTJobDescription(Object cTJobDescription) {
        this.cTJobDescription = cTJobDescription;
    }

    /**
     *
     * @return
     * The cTEmail
     */
    public Object getCTEmail() {
        return cTEmail;
    }

    /**
     *
     * @param cTEmail
     * The cTEmail
     */
    public void setCTEmail(Object cTEmail) {
        this.cTEmail = cTEmail;
    }

    /**
     *
     * @return
     * The cTTitle
     */
    public Object getCTTitle() {
        return cTTitle;
    }

    /**
     *
     * @param cTTitle
     * The cTTitle
     */
    public void setCTTitle(Object cTTitle) {
        this.cTTitle = cTTitle;
    }

    /**
     *
     * @return
     * The cTInitials
     */
    public Object getCTInitials() {
        return cTInitials;
    }

    /**
     *
     * @param cTInitials
     * The cTInitials
     */
    public void setCTInitials(Object cTInitials) {
        this.cTInitials = cTInitials;
    }

    /**
     *
     * @return
     * The cTForename
     */
    public Object getCTForename() {
        return cTForename;
    }

    /**
     *
     * @param cTForename
     * The cTForename
     */
    public void setCTForename(Object cTForename) {
        this.cTForename = cTForename;
    }

    /**
     *
     * @return
     * The cTSurname
     */
    public Object getCTSurname() {
        return cTSurname;
    }

    /**
     *
     * @param cTSurname
     * The cTSurname
     */
    public void setCTSurname(Object cTSurname) {
        this.cTSurname = cTSurname;
    }

    /**
     *
     * @return
     * The cTDXNumber
     */
    public Object getCTDXNumber() {
        return cTDXNumber;
    }

    /**
     *
     * @param cTDXNumber
     * The cTDXNumber
     */
    public void setCTDXNumber(Object cTDXNumber) {
        this.cTDXNumber = cTDXNumber;
    }

    /**
     *
     * @return
     * The cTDXArea
     */
    public Object getCTDXArea() {
        return cTDXArea;
    }

    /**
     *
     * @param cTDXArea
     * The cTDXArea
     */
    public void setCTDXArea(Object cTDXArea) {
        this.cTDXArea = cTDXArea;
    }

    /**
     *
     * @return
     * The cTTelephone2
     */
    public Object getCTTelephone2() {
        return cTTelephone2;
    }

    /**
     *
     * @param cTTelephone2
     * The cTTelephone2
     */
    public void setCTTelephone2(Object cTTelephone2) {
        this.cTTelephone2 = cTTelephone2;
    }

    /**
     *
     * @return
     * The cTTelephone3
     */
    public Object getCTTelephone3() {
        return cTTelephone3;
    }

    /**
     *
     * @param cTTelephone3
     * The cTTelephone3
     */
    public void setCTTelephone3(Object cTTelephone3) {
        this.cTTelephone3 = cTTelephone3;
    }

    /**
     *
     * @return
     * The cTFax
     */
    public Object getCTFax() {
        return cTFax;
    }

    /**
     *
     * @param cTFax
     * The cTFax
     */
    public void setCTFax(Object cTFax) {
        this.cTFax = cTFax;
    }

    /**
     *
     * @return
     * The cTEmail2
     */
    public Object getCTEmail2() {
        return cTEmail2;
    }

    /**
     *
     * @param cTEmail2
     * The cTEmail2
     */
    public void setCTEmail2(Object cTEmail2) {
        this.cTEmail2 = cTEmail2;
    }

    /**
     *
     * @return
     * The cTSpeciality
     */
    public Object getCTSpeciality() {
        return cTSpeciality;
    }

    /**
     *
     * @param cTSpeciality
     * The cTSpeciality
     */
    public void setCTSpeciality(Object cTSpeciality) {
        this.cTSpeciality = cTSpeciality;
    }

    /**
     *
     * @return
     * The cTName
     */
    public Object getCTName() {
        return cTName;
    }

    /**
     *
     * @param cTName
     * The cTName
     */
    public void setCTName(Object cTName) {
        this.cTName = cTName;
    }

    /**
     *
     * @return
     * The cTIntroduction
     */
    public Object getCTIntroduction() {
        return cTIntroduction;
    }

    /**
     *
     * @param cTIntroduction
     * The cTIntroduction
     */
    public void setCTIntroduction(Object cTIntroduction) {
        this.cTIntroduction = cTIntroduction;
    }

    /**
     *
     * @return
     * The cTGender
     */
    public Object getCTGender() {
        return cTGender;
    }

    /**
     *
     * @param cTGender
     * The cTGender
     */
    public void setCTGender(Object cTGender) {
        this.cTGender = cTGender;
    }

    /**
     *
     * @return
     * The cTEthnic
     */
    public Object getCTEthnic() {
        return cTEthnic;
    }

    /**
     *
     * @param cTEthnic
     * The cTEthnic
     */
    public void setCTEthnic(Object cTEthnic) {
        this.cTEthnic = cTEthnic;
    }

    /**
     *
     * @return
     * The cTMStat
     */
    public Object getCTMStat() {
        return cTMStat;
    }

    /**
     *
     * @param cTMStat
     * The cTMStat
     */
    public void setCTMStat(Object cTMStat) {
        this.cTMStat = cTMStat;
    }

    /**
     *
     * @return
     * The cTBirthName
     */
    public Object getCTBirthName() {
        return cTBirthName;
    }

    /**
     *
     * @param cTBirthName
     * The cTBirthName
     */
    public void setCTBirthName(Object cTBirthName) {
        this.cTBirthName = cTBirthName;
    }

    /**
     *
     * @return
     * The cTBirthPlace
     */
    public Object getCTBirthPlace() {
        return cTBirthPlace;
    }

    /**
     *
     * @param cTBirthPlace
     * The cTBirthPlace
     */
    public void setCTBirthPlace(Object cTBirthPlace) {
        this.cTBirthPlace = cTBirthPlace;
    }

    /**
     *
     * @return
     * The cTBirthDate
     */
    public Object getCTBirthDate() {
        return cTBirthDate;
    }

    /**
     *
     * @param cTBirthDate
     * The cTBirthDate
     */
    public void setCTBirthDate(Object cTBirthDate) {
        this.cTBirthDate = cTBirthDate;
    }

    /**
     *
     * @return
     * The cTOpenDate
     */
    public Object getCTOpenDate() {
        return cTOpenDate;
    }

    /**
     *
     * @param cTOpenDate
     * The cTOpenDate
     */
    public void setCTOpenDate(Object cTOpenDate) {
        this.cTOpenDate = cTOpenDate;
    }

    /**
     *
     * @return
     * The cTFeeEarner
     */
    public Object getCTFeeEarner() {
        return cTFeeEarner;
    }

    /**
     *
     * @param cTFeeEarner
     * The cTFeeEarner
     */
    public void setCTFeeEarner(Object cTFeeEarner) {
        this.cTFeeEarner = cTFeeEarner;
    }

    /**
     *
     * @return
     * The cTDisabMonitor
     */
    public Object getCTDisabMonitor() {
        return cTDisabMonitor;
    }

    /**
     *
     * @param cTDisabMonitor
     * The cTDisabMonitor
     */
    public void setCTDisabMonitor(Object cTDisabMonitor) {
        this.cTDisabMonitor = cTDisabMonitor;
    }

    /**
     *
     * @return
     * The cTSICCode
     */
    public Object getCTSICCode() {
        return cTSICCode;
    }

    /**
     *
     * @param cTSICCode
     * The cTSICCode
     */
    public void setCTSICCode(Object cTSICCode) {
        this.cTSICCode = cTSICCode;
    }

    /**
     *
     * @return
     * The cTTitle2
     */
    public Object getCTTitle2() {
        return cTTitle2;
    }

    /**
     *
     * @param cTTitle2
     * The cTTitle2
     */
    public void setCTTitle2(Object cTTitle2) {
        this.cTTitle2 = cTTitle2;
    }

    /**
     *
     * @return
     * The cTMiddleNames
     */
    public Object getCTMiddleNames() {
        return cTMiddleNames;
    }

    /**
     *
     * @param cTMiddleNames
     * The cTMiddleNames
     */
    public void setCTMiddleNames(Object cTMiddleNames) {
        this.cTMiddleNames = cTMiddleNames;
    }

    /**
     *
     * @return
     * The cTUser1
     */
    public Object getCTUser1() {
        return cTUser1;
    }

    /**
     *
     * @param cTUser1
     * The cTUser1
     */
    public void setCTUser1(Object cTUser1) {
        this.cTUser1 = cTUser1;
    }

    /**
     *
     * @return
     * The cTUser2
     */
    public Object getCTUser2() {
        return cTUser2;
    }

    /**
     *
     * @param cTUser2
     * The cTUser2
     */
    public void setCTUser2(Object cTUser2) {
        this.cTUser2 = cTUser2;
    }

    /**
     *
     * @return
     * The cTUser3
     */
    public Object getCTUser3() {
        return cTUser3;
    }

    /**
     *
     * @param cTUser3
     * The cTUser3
     */
    public void setCTUser3(Object cTUser3) {
        this.cTUser3 = cTUser3;
    }

    /**
     *
     * @return
     * The cTUser4
     */
    public Object getCTUser4() {
        return cTUser4;
    }

    /**
     *
     * @param cTUser4
     * The cTUser4
     */
    public void setCTUser4(Object cTUser4) {
        this.cTUser4 = cTUser4;
    }

    /**
     *
     * @return
     * The cTUserDate1
     */
    public Object getCTUserDate1() {
        return cTUserDate1;
    }

    /**
     *
     * @param cTUserDate1
     * The cTUserDate1
     */
    public void setCTUserDate1(Object cTUserDate1) {
        this.cTUserDate1 = cTUserDate1;
    }

    /**
     *
     * @return
     * The cTUserDate2
     */
    public Object getCTUserDate2() {
        return cTUserDate2;
    }

    /**
     *
     * @param cTUserDate2
     * The cTUserDate2
     */
    public void setCTUserDate2(Object cTUserDate2) {
        this.cTUserDate2 = cTUserDate2;
    }

    /**
     *
     * @return
     * The cTUser5
     */
    public Object getCTUser5() {
        return cTUser5;
    }

    /**
     *
     * @param cTUser5
     * The cTUser5
     */
    public void setCTUser5(Object cTUser5) {
        this.cTUser5 = cTUser5;
    }

    /**
     *
     * @return
     * The cTUser6
     */
    public Object getCTUser6() {
        return cTUser6;
    }

    /**
     *
     * @param cTUser6
     * The cTUser6
     */
    public void setCTUser6(Object cTUser6) {
        this.cTUser6 = cTUser6;
    }

    /**
     *
     * @return
     * The cTUser7
     */
    public Object getCTUser7() {
        return cTUser7;
    }

    /**
     *
     * @param cTUser7
     * The cTUser7
     */
    public void setCTUser7(Object cTUser7) {
        this.cTUser7 = cTUser7;
    }

    /**
     *
     * @return
     * The cTUser8
     */
    public Object getCTUser8() {
        return cTUser8;
    }

    /**
     *
     * @param cTUser8
     * The cTUser8
     */
    public void setCTUser8(Object cTUser8) {
        this.cTUser8 = cTUser8;
    }

    /**
     *
     * @return
     * The cTUser9
     */
    public Object getCTUser9() {
        return cTUser9;
    }

    /**
     *
     * @param cTUser9
     * The cTUser9
     */
    public void setCTUser9(Object cTUser9) {
        this.cTUser9 = cTUser9;
    }

    /**
     *
     * @return
     * The cTUser10
     */
    public Object getCTUser10() {
        return cTUser10;
    }

    /**
     *
     * @param cTUser10
     * The cTUser10
     */
    public void setCTUser10(Object cTUser10) {
        this.cTUser10 = cTUser10;
    }

    /**
     *
     * @return
     * The cTDetails
     */
    public Object getCTDetails() {
        return cTDetails;
    }

    /**
     *
     * @param cTDetails
     * The cTDetails
     */
    public void setCTDetails(Object cTDetails) {
        this.cTDetails = cTDetails;
    }

    /**
     *
     * @return
     * The ctCCompanyName
     */
    public Object getCtCCompanyName() {
        return ctCCompanyName;
    }

    /**
     *
     * @param ctCCompanyName
     * The ctCCompanyName
     */
    public void setCtCCompanyName(Object ctCCompanyName) {
        this.ctCCompanyName = ctCCompanyName;
    }

    /**
     *
     * @return
     * The ctCAddress1
     */
    public Object getCtCAddress1() {
        return ctCAddress1;
    }

    /**
     *
     * @param ctCAddress1
     * The ctCAddress1
     */
    public void setCtCAddress1(Object ctCAddress1) {
        this.ctCAddress1 = ctCAddress1;
    }

    /**
     *
     * @return
     * The ctCAddress2
     */
    public Object getCtCAddress2() {
        return ctCAddress2;
    }

    /**
     *
     * @param ctCAddress2
     * The ctCAddress2
     */
    public void setCtCAddress2(Object ctCAddress2) {
        this.ctCAddress2 = ctCAddress2;
    }

    /**
     *
     * @return
     * The ctCTown
     */
    public Object getCtCTown() {
        return ctCTown;
    }

    /**
     *
     * @param ctCTown
     * The ctCTown
     */
    public void setCtCTown(Object ctCTown) {
        this.ctCTown = ctCTown;
    }

    /**
     *
     * @return
     * The ctCCounty
     */
    public Object getCtCCounty() {
        return ctCCounty;
    }

    /**
     *
     * @param ctCCounty
     * The ctCCounty
     */
    public void setCtCCounty(Object ctCCounty) {
        this.ctCCounty = ctCCounty;
    }

    /**
     *
     * @return
     * The ctCPostCode
     */
    public Object getCtCPostCode() {
        return ctCPostCode;
    }

    /**
     *
     * @param ctCPostCode
     * The ctCPostCode
     */
    public void setCtCPostCode(Object ctCPostCode) {
        this.ctCPostCode = ctCPostCode;
    }

    /**
     *
     * @return
     * The ctCEmail
     */
    public Object getCtCEmail() {
        return ctCEmail;
    }

    /**
     *
     * @param ctCEmail
     * The ctCEmail
     */
    public void setCtCEmail(Object ctCEmail) {
        this.ctCEmail = ctCEmail;
    }

    /**
     *
     * @return
     * The ctCWebSite
     */
    public Object getCtCWebSite() {
        return ctCWebSite;
    }

    /**
     *
     * @param ctCWebSite
     * The ctCWebSite
     */
    public void setCtCWebSite(Object ctCWebSite) {
        this.ctCWebSite = ctCWebSite;
    }

    /**
     *
     * @return
     * The ctCTelephone
     */
    public Object getCtCTelephone() {
        return ctCTelephone;
    }

    /**
     *
     * @param ctCTelephone
     * The ctCTelephone
     */
    public void setCtCTelephone(Object ctCTelephone) {
        this.ctCTelephone = ctCTelephone;
    }

    /**
     *
     * @return
     * The ctCFax
     */
    public Object getCtCFax() {
        return ctCFax;
    }

    /**
     *
     * @param ctCFax
     * The ctCFax
     */
    public void setCtCFax(Object ctCFax) {
        this.ctCFax = ctCFax;
    }

    /**
     *
     * @return
     * The ctCSpeciality
     */
    public Object getCtCSpeciality() {
        return ctCSpeciality;
    }

    /**
     *
     * @param ctCSpeciality
     * The ctCSpeciality
     */
    public void setCtCSpeciality(Object ctCSpeciality) {
        this.ctCSpeciality = ctCSpeciality;
    }

    /**
     *
     * @return
     * The ctCDX
     */
    public Object getCtCDX() {
        return ctCDX;
    }

    /**
     *
     * @param ctCDX
     * The ctCDX
     */
    public void setCtCDX(Object ctCDX) {
        this.ctCDX = ctCDX;
    }

    /**
     *
     * @return
     * The ctCSICSector
     */
    public Object getCtCSICSector() {
        return ctCSICSector;
    }

    /**
     *
     * @param ctCSICSector
     * The ctCSICSector
     */
    public void setCtCSICSector(Object ctCSICSector) {
        this.ctCSICSector = ctCSICSector;
    }

    /**
     *
     * @return
     * The ctCTelephone2
     */
    public Object getCtCTelephone2() {
        return ctCTelephone2;
    }

    /**
     *
     * @param ctCTelephone2
     * The ctCTelephone2
     */
    public void setCtCTelephone2(Object ctCTelephone2) {
        this.ctCTelephone2 = ctCTelephone2;
    }

    /**
     *
     * @return
     * The ctCMisc1
     */
    public Object getCtCMisc1() {
        return ctCMisc1;
    }

    /**
     *
     * @param ctCMisc1
     * The ctCMisc1
     */
    public void setCtCMisc1(Object ctCMisc1) {
        this.ctCMisc1 = ctCMisc1;
    }

    /**
     *
     * @return
     * The ctCMisc2
     */
    public Object getCtCMisc2() {
        return ctCMisc2;
    }

    /**
     *
     * @param ctCMisc2
     * The ctCMisc2
     */
    public void setCtCMisc2(Object ctCMisc2) {
        this.ctCMisc2 = ctCMisc2;
    }

    /**
     *
     * @return
     * The contactType
     */
    public String getContactType() {
        return contactType;
    }

    /**
     *
     * @param contactType
     * The contactType
     */
    public void setContactType(String contactType) {
        this.contactType = contactType;
    }

    /**
     *
     * @return
     * The screenId
     */
    public Integer getScreenId() {
        return screenId;
    }

    /**
     *
     * @param screenId
     * The screenId
     */
    public void setScreenId(Integer screenId) {
        this.screenId = screenId;
    }

    public Object getSalAccountRef() {
        // Returns the stored reference itself, so mutating a returned mutable object changes this
        // instance.
        return salAccountRef;
    }

    public void setSalAccountRef(Object salAccountRef) {
        this.salAccountRef = salAccountRef;
    }

    /**
     * With the get prefix on a field already named isLeadClient, bean introspection reports the
     * property as "isLeadClient". An is-prefixed accessor would not be recognised for a Boolean
     * wrapper.
     */
    public Boolean getIsLeadClient() {
        return isLeadClient;
    }

    public void setIsLeadClient(Boolean isLeadClient) {
        // Accepts null, which puts the flag back into its unset state.
        this.isLeadClient = isLeadClient;
    }

    public Object getLeadClientRef() {
        return leadClientRef;
    }

    public void setLeadClientRef(Object leadClientRef) {
        this.leadClientRef = leadClientRef;
    }

}
