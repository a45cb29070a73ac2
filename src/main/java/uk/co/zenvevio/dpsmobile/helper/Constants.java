/*
 * Holds app-wide shared values: intent and bundle keys, JSON field names, HTTP header names,
 * endpoint fragments and formatting settings. Every field is public static and not final, so any
 * code can reassign it at runtime.
 */
package uk.co.zenvevio.dpsmobile.helper;

public final class Constants {

    public static int LOCATION_REUSE_MINS = 1;

    public static double VAT_PERCENTAGE = 20.00;

    public static String APP_NAME = "DPSMobile";
    /**
     * Unicode escape for the pound sign.
     */
    public static String CURRENCY_SYMBOL = "\u00a3";

    /**
     * Built into a query by concatenation: TIME_MAT_REF + "M1" + TIME_FE + "F1" gives
     * "TimeRecording/GetTimeRecordInfo?matterRef=M1&feeEarner=F1".
     */
    public static String TIME_MAT_REF = "TimeRecording/GetTimeRecordInfo?matterRef=";
    public static String TIME_FE = "&feeEarner=";
    public static String REQ_DB_PT = "Required-dbPointer";
    public static String DATA = "data";
    /**
     * Keys of this form are prefixed with the package name, which keeps them distinct from keys
     * set by other components.
     */
    public static String MATTER_REF = "uk.co.zenvevio.dpsmobile.matter_ref";
    public static String CLIENT_REF = "uk.co.zenvevio.dpsmobile.client_ref";
    public static String MATTER_SEARCH_MODE = "MatterSearchMode";
    public static String RATE_CODE = "uk.co.zenvevio.dpsmobile.matter.rateCode";
    public static String RATE_TYPE = "uk.co.zenvevio.dpsmobile.matter.rateType";
    public static String RATE_GRADE = "uk.co.zenvevio.dpsmobile.matter.rateGrade";
    public static String RATE_INFO = "uk.co.zenvevio.dpsmobile.rate_info";

    public static String DIARY_TYPE_ID = "type_Id";
    public static String DIARY_TYPE_NAME = "type_name";
    public static String DIARY_TYPE_CHARGE = "charge";
    public static String D_REC_BY = "diaryRecordBy";
    public static String PASS_CODE_MODE = "uk.co.zenvevio.dpsmobile.passcode";
    public static String ACTIVITY = "uk.co.zenvevio.dpsmobile.matter.activity";
    public static String BIG_NOTE = "uk.co.zenvevio.dpsmobile.matter.bigNote";
    public static String CRIME_TIME = "uk.co.zenvevio.dpsmobile.crime_time";
    public static String DASHBOARD_MODE = "uk.co.zenvevio.dpsmobile.dashboard";
    public static String ADD_N_V_M = "addnoteViewModel";
    public static String NOTE_TITLE = "Title";
    public static String NOTE_DESCRIPTION = "Description";

    /**
     * Microsoft Graph endpoints for the signed-in user: sending mail, a base ending in a slash for
     * appending a further path, and the messages collection.
     */
    public static String GRAPH_API_URL = "https://graph.microsoft.com/v1.0/me/sendMail";
    public static String GRAPH_API_SEARCH_MAIL_URL = "https://graph.microsoft.com/v1.0/me/";
    public static String GRAPH_API_URL_DRAFT = "https://graph.microsoft.com/v1.0/me/messages";
    /**
     * Same header name as CONT_TYPE.
     */
    public static String FH_H_TYPE_ = "Content-Type";

    public static String ACCEPT = "Accept";
    public static String APP_JSON = "application/json";
    public static String AUTH = "Authorization";
    /**
     * Ends in a space, so a token can be appended directly to form the Authorization header value.
     */
    public static String BEARER = "Bearer ";

    public static String CONT_URL = "https://graph.microsoft.com";
    public static String CONT_TYPE = "Content-Type";
    public static String CONT_METHOD = "Controler-And-Method";
    public static String CONT_GET_ALL = "Contacts/GetContacts";
    public static String CONT_SND_MLS_MSG = "WebApi/SendMessage";
    public static String CONT_TIME_REC = "Diary/AddUpdateCallOutRecord";
    /**
     * A 24-hour pattern, alongside the London time zone id below.
     */
    public static String DT_PATT = "yyyy-MM-dd HH:mm";
    public static String CONT_TIMEZ = "Europe/London";

    /**
     * Also joined by concatenation: app id, then MLS_BR_ID, then branch id.
     */
    public static String MLS_APP_ID = "mls/DoMLSFunction?appID=";
    public static String MLS_BR_ID = "&branchID=";
    public static String SEND_DOC_TO_MLS = "MLS/SendDocsToMLSAsync";

    public static String FILE_ID = "FileId";
    /**
     * Unlike the other endpoint fragments, this one starts with a slash.
     */
    public static String FH_DOC_URL_ENDPT = "/File/GetDocumentHistories";

    public static String REPORT_USER_ID = "UserID";
    public static String REPORT_USER_NAME = "Username";
    public static String REPORT_USER_FULL_NAME = "FullName";
    public static String REPORT_DEPARTMENT_ID = "DepartmentId";
    public static String REPORT_DEPARTMENT_NAME = "DepartmentName";
}
