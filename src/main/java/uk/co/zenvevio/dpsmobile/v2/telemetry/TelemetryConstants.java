/*
 * Holds public static strings for telemetry text, mixing spaced phrases such as "Play clicked"
 * with joined words such as "JobId". The fields aren't final, so any assignment elsewhere changes
 * the value that every later reader sees. AppCenterHelper's helpers take plain strings, so these
 * values become event names or property keys only when callers pass them in.
 */
package uk.co.zenvevio.dpsmobile.v2.telemetry;

public final class TelemetryConstants {
    /**
     * Starts with a lowercase letter; event names and map keys are compared case-sensitively, so
     * this differs from "Continue".
     */
    public static String CONTINUE = "continue";
    public static String SETTINGS = "Settings";
    public static String LOGOUT = "Logout";
    public static String RIGHT_END_CLICKED = "Right end clicked";
    public static String LEFT_END_CLICKED = "Left end clicked";
    public static String SLIDED_TIMELINE = "Slided timeline";
    /**
     * Passing this and NAME_SUCCESS to TrackNormalEvent as event and name would give "Web API Call
     * : SUCCESS".
     */
    public static String NAME_WEB_API_CALL = "Web API Call";
    public static String MESSAGE = "Message";
    public static String RATES_UPDATED = "Rates updated";
    public static String NOTE_ADDED = "Note added";
    public static String PASSWORD_ADDED = "Password added";
    /**
     * Same text as the literal that TrackErrorEvent inserts, but that method uses its own literal,
     * so changing this field doesn't change its output.
     */
    public static String NAME_ERROR = "ERROR";
    public static String NAME_SUCCESS = "SUCCESS";
    public static String PLAY_CLICKED = "Play clicked";
    public static String PAUSE_CLICKED = "Pause clicked";
    public static String VOLUME_CHANGED = "Volume changed";
    public static String STARTED = "Started";
    public static String STOPPED = "Stopped";
    public static String RECORDING = "Recording";
    public static String SETTINGS_CLICKED = "Settings clicked";
    /**
     * Joined words with no spaces, like MATTER_REF and SEARCH_TEXT; as a property key it would sit
     * beside TrackEvent's built-in keys such as "UserName" and "TenantId".
     */
    public static String JOB_ID = "JobId";
    public static String MATTER_REF = "MatterRef";
    public static String UPLOADED = "Uploaded";
    /**
     * Lowercase, unlike UPLOADED and DONE just around it.
     */
    public static String SENT = "sent";
    public static String DONE = "Done";
    public static String SEND_CLICKED = "Send clicked";
    public static String DESCRIPTION_SELECTED = "Description selected";
    public static String SEND_LATER_CLICKED = "Send later clicked";
    public static String SEND_NOW_CLICKED = "Send now clicked";
    public static String JOB_DETAIL = "Job Detail";
    public static String NAME_CHANGED = "Name changed";
    public static String NAME_ENTERED = "Name entered";
    /**
     * Passed with VIEW_LOADED to TrackNormalEvent, this would give "Dictation List : View Loaded".
     */
    public static String DICTATION_LIST = "Dictation List";
    public static String DICTATION_CLICKED = "Dictation clicked";
    public static String APPEND_CLICKED = "Append clicked";
    public static String INSERT_CLICKED = "Insert clicked";
    public static String OVERWRITE_CLICKED = "Overwrite clicked";
    public static String DRAFT_CLICKED = "Draft clicked";
    public static String GROUP_SELECTED = "Group selected";
    public static String GROUP = "Group";
    public static String SEARCH_TEXT = "SearchText";
    public static String VIEW_LOADED = "View Loaded";
    public static String FILE_HISTORY = "File History";
    public static String REVIEW_NOTE = "ReviewNote";
    public static String MATTER_LIST = "Matter List";
    public static String LIST_LOADED = "List Loaded";
    public static String CRIME_TYPE_VIEW = "Crime Type View";
    public static String DATA_LOADED = "Data Loaded";
    /**
     * The two views are told apart only by the trailing number in their values.
     */
    public static String ADD_CRIME_VIEW_1 = "Add Crime View 1";
    public static String ADD_CRIME_VIEW_2 = "Add Crime View 2";
    public static String CRIME_LIST = "Crime List";
    public static String CRIME = "Crime";
    public static String DETAILS = "Details";
    public static String CRIME_CLICKED = "Crime clicked";
    public static String TIME_REPORT = "Time Report";
    public static String TIME_REPORT_CLICKED = "Time Report clicked";
    public static String DESCRIPTION = "Description";
    public static String TIME_RECORD_SELECTED = "Time Record selected";
    public static String ITEM_DELETED = "Item deleted";
    public static String BALANCES = "Balances";
    public static String ITEM_SEND_CLICKED = "Item send clicked";
    public static String EXPENSE_REPORT = "Expense Report";
    public static String EXPENSE_REPORT_CLICKED = "Expense Report clicked";
    /**
     * Each ITEM_ value has a matching _CLICKED value that adds " clicked", for example "Item MLS"
     * and "Item MLS clicked".
     */
    public static String ITEM_MLS = "Item MLS";
    public static String ITEM_MLS_CLICKED = "Item MLS clicked";
    public static String ITEM_EMAIL = "Item Email";
    public static String ITEM_EMAIL_CLICKED = "Item Email clicked";
    public static String ITEM_CALL_CLICKED = "Item Call clicked";
    public static String ITEM_MORE_INFO_CLICKED = "Item more info clicked";
    public static String AGED_DEBTORS = "Aged Debtors";
    public static String AGED_DEBTORS_CLICKED = "Aged Debtors clicked";
    public static String LOCATION_FETCHED = "Location fetched";
    /**
     * The value ends in "failed" though the field name ends in FAIL; the value is what gets
     * recorded.
     */
    public static String LOCATION_FETCHING_FAIL = "Location fetching failed";
    public static String TIME_RECORDED = "Time Recorded";
    public static String TIME_RECORDED_CLICKED = "Time Recorded clicked";
    public static String MATTERS_OPENED = "Matters Opened";
    public static String MATTERS_OPENED_CLICKED = "Matters Opened clicked";
    public static String BILLED_TIME = "Billed Time";
    public static String BILLED_TIME_CLICKED = "Billed Time clicked";
    public static String PRIVATE_TIME = "Private Time";
    public static String PRIVATE_TIME_CLICKED = "Private Time clicked";
    public static String CASH_RECEIVED = "Cash Received";
    public static String CASH_RECEIVED_CLICKED = "Cash Received clicked";
    /**
     * TOTAL, COUNT and LENGTH are single words, fitting as property keys whose values are numbers
     * turned into text.
     */
    public static String TOTAL = "Total";
    public static String COUNT = "Count";
    public static String LENGTH = "Length";
    public static String PROFILED = "Profiled";
    public static String CONVERTED = "Converted";
    public static String ENCODED = "Encoded";
    public static String OPTION = "Option";
    public static String TIME_DETAIL_SELECTED = "Time detail selected";
    public static String SAVE_CLICKED = "Save clicked";
    public static String USER = "User";
    public static String USER_SELECTED = "User selected";
    /**
     * The key form joins the words as "FeeEarner", while the _SELECTED form keeps spaces as "Fee
     * Earner selected"; TYPIST, POLICE_STATION and URGENT_LEVEL follow the same pattern.
     */
    public static String FEE_EARNER = "FeeEarner";
    public static String FEE_EARNER_SELECTED = "Fee Earner selected";
    public static String TYPIST = "Typist";
    public static String TYPIST_SELECTED = "Typist selected";
    public static String POLICE_STATION = "PoliceStation";
    public static String POLICE_STATION_SELECTED = "Police Station selected";
    public static String TIME = "Time";
    public static String URGENT_LEVEL = "UrgentLevel";
    public static String URGENT_LEVEL_SELECTED = "Urgent Level selected";
    public static String CONTACTS = "Contacts";
    public static String DICTATION = "Dictation";
    public static String NAME = "Name";
    public static String VALUE = "Value";
    public static String RATES_DOWNLOADED = "Rates downloaded";
    /**
     * Lowercase, so it never matches title-case values such as "Data Loaded" or "List Loaded".
     */
    public static String GRAPH_LOADED = "graph loaded";
    public static String MATTER_SWIPED_OPTION_CLICKED = "Matter Swiped option clicked";
    public static String SEARCH_STARTED = "Search started";
    public static String SEARCH_END = "Search end";
    /**
     * Last entry; new values added here follow the same public static String form as the rest.
     */
    public static String SWIPE_MENU = "Swipe Menu";
}
