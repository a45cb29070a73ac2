/*
 * Holds the fixed strings that the network code shares: endpoint paths, parameter and field names
 * grouped by endpoint, and an enum of module codes. Every field of the outer class is a public
 * static String, except one int, and none is final. Each value is therefore read at run time
 * rather than inlined by the compiler, and any code can reassign it for the whole process. Values
 * are used exactly as written, so a change of spelling or case changes the text at every place the
 * field is read.
 */
package uk.co.zenvevio.dpsmobile.network;

/**
 * Because the fields are not constant variables, they cannot serve as switch case labels or
 * annotation values. The class declares no constructor, so Java supplies a public no-argument one,
 * but every member is reached through the class itself.
 */
public final class WebAPIConstants {
    public static String DATA = "data";
    //region URLs
    public static String GET_CLIENTS_URL = "Clients/GetClients";
    public static String GET_CRIME_CLIENTS_URL = "Clients/GetCrimeClients";
    /**
     * Kept as the String "50", not an int, beside a crime counterpart with the same value. The two
     * are separate fields, so changing one leaves the other at "50". A caller that needs a number
     * must parse it: Integer.parseInt("50") gives 50.
     */
    public static String GET_RECENT_MATTERS_COUNT_VALUE = "50";
    public static String GET_RECENT_CRIME_MATTERS_COUNT_VALUE = "50";
    /**
     * Dictation paths use a lowercase "dictation/" prefix and mixed-case action names such as
     * getUserFromDPSLogin and SaveJobRecord, unlike the capitalised prefixes elsewhere, so copy
     * each one from its field rather than retyping it.
     */
    public static String GET_DPS_USER_URL = "dictation/getUserFromDPSLogin";
    public static String GET_INITIAL_USER_DATA_URL = "General/GetInitialData";
    public static String GET_MATTERS_URL = "Matters/GetMatters";
    public static String GET_CRIME_MATTERS_BY_CLIENT_URL = "Matters/GetCrimeMattersByClient";
    public static String GET_MATTERS_BY_CLIENT_URL = "Matters/GetMattersByClient";
    public static String GET_MATTER_FINANCE_URL = "Matters/GetMatterFinance";
    public static String GET_RECENT_CRIME_MATTERS_URL = "Matters/GetRecentCrimeMattersWithClient";
    public static String GET_SECRETARY_URL = "dictation/getSecretaryBySelectedGroup";
    public static String GET_USER_LIST_URL = "General/GetUserList";
    public static String GET_GROUP_URL = "dictation/getGroupListByUserId";
    public static String GET_MONTH_URL = "General/GetMonths";
    public static String SAVE_CRIME_TIME_URL = "CrimeTime/SaveCrimeTime";
    public static String GET_USER_INFO_URL = "General/GetUserInfo";
    public static String GET_USER_MATTER_CODES_URL = "General/GetUserMatterCodes";
    public static String GET_BATCH_DATA_URL = "Batch/GetBatchData";
    /**
     * Time paths use two different prefixes: "TimeRecord/" here and for recorded time, but
     * "TimeRecording/" for the enabled check and the record info. Pick the field rather than
     * rebuilding a prefix by hand.
     */
    public static String GET_TIME_RATE_URL = "TimeRecord/GetTimeRatesWithActivities";
    public static String SAVE_TIME_URL = "TimeRecord/SaveTimeRecordByFillingRates";
    public static String GET_EXPENSES_URL = "Accounts/GetExpenses";
    public static String GET_RECORDED_TIME_URL = "TimeRecord/GetRecordedTime";
    public static String GET_TIME_INFO_URL = "Matters/GetTimeInfo";
    public static String UPDATE_PASSWORD_URL = "General/UpdateUserMailBoxPassword";
    public static String GET_AGED_DEBTORS_URL = "TeamEfficiency/GetAgedDebtorsValues";
    public static String GET_MATTER_VALUES_URL = "TeamEfficiency/GetMattersValues";
    public static String GET_TIME_RECORDED_URL = "TeamEfficiency/GetTimeRecordedValues";
    public static String GET_BILLED_TIME_URL = "TeamEfficiency/GetBilledTimeValues";
    public static String GET_CASH_RECEIVED_URL = "TeamEfficiency/GetCashRecivedValues";
    public static String SAVE_EXPENSE_URL = "Accounts/SaveExpense";
    public static String GET_IS_TIME_RECORDING_ENABLED_URL = "TimeRecording/IsTimeRecordingEnabled";
    public static String SAVE_JOB_URL = "dictation/SaveJobRecord";
    public static String GET_URGENT_LEVEL_URL = "dictation/getUrgentLevelList";
    public static String GET_JOB_DESCRIPTION_URL = "dictation/getJobdescriptionList";
    public static String CONVERT_AUDIO_URL = "dictation/ConvertAudioFile";
    public static String GET_ACTIVE_USER_URL = "dictation/getActiveUserList";
    public static String GET_RATE_CHANGE_PERCENT_URL = "CrimeTime/GetRatesChangePercentages";
    public static String GET_TIME_RATE_BY_MATTER_REF_URL = "Matters/GetTimeRateByMatterRef";
    public static String GET_TIME_RECORD_INFO_URL = "TimeRecording/GetTimeRecordInfo";
    public static String GET_FEE_EARNER_LOOKUP_URL = "CrimeTime/GetFeeEarnerLookupData";
    public static String GET_CRIME_CLASS_STATUS_URL = "CrimeClassInformation/CheckCrimeClassStatus";
    /**
     * Although this field and the next sit among the paths, they hold bare names with no slash,
     * "wipSum" and "wipLimit", not endpoint paths.
     */
    public static String GET_MATTER_FINANCE_WIP_SUM = "wipSum";
    public static String GET_MATTER_FINANCE_WIP_LIMIT = "wipLimit";
    public static String GET_POLICE_STATION_LOOKUP_URL = "CrimeTime/GetPoliceStationLookupData";
    /**
     * Crime time has two save paths, "CrimeTime/SaveCrimeTime" and this one. The names for this
     * one are the capitalised non-matter group further down, not the camelCase save-crime-time
     * group.
     */
    public static String SAVE_NON_MATTER_CRIME_TIME_URL = "CrimeTime/SaveTimeHoldings";
    public static String DOWNLOAD_CRIME_RATES_URL = "CrimeTime/GetRatesFolder";
    public static String GET_API_VERSION_URL = "General/GetMobileApiVersion";
    public static String GET_DEPARTMENTS_URL = "General/getdepartments";
    public static String GET_DICTATION_JOB_NAME_PREFIX_URL = "dictation/JobPreviewInfor";
    public static String IS_AUTHENTICATED_URL = "General/IsAuthorized";
    //endregion

    //region Parameters
    public static String MESSAGE_HEADER = "messageHeader";
    public static String MESSAGE_BODY = "messageBody";
    public static String BODY = "body";
    public static String STATUS = "status";
    public static String DETAIL_STATUS = "detailStatus";

    // Get Clients
    public static String GET_CLIENTS_SEARCH_TEXT = "searchText";

    // Get Crime Clients
    public static String GET_CRIME_CLIENTS_SEARCH_TEXT = "searchText";

    // Get User
    public static String GET_DPS_USER_LOGIN = "dpsLogin";
    /**
     * Several names recur with the same text across groups, such as "userId" here and in the
     * user-list, group and fee-earner lookups, and "searchText" in three search groups. Each is a
     * distinct field, so if a shared name changes, edit every one of them.
     */
    public static String GET_DPS_USER_ID = "userId";
    public static String GET_DPS_USER_BRANCH_ID = "userBranchId";
    public static String GET_DPS_USER_CODE = "userCode";
    public static String GET_DPS_USER_NAME = "userName";
    public static String GET_DPS_USER_LEVEL = "userLevel";
    public static String GET_DPS_USER_EMAIL = "userEmail";
    public static String GET_DPS_USER_DEP_ID = "userDepartmentId";
    public static String GET_DPS_USER_CATEGORY = "userCategory";
    /**
     * The value is "deafultGroup" exactly as written, and changing its letters changes the name
     * read or written through this field.
     */
    public static String GET_DPS_USER_DEFAULT_GROUP = "deafultGroup";
    public static String GET_DPS_USER_TEAM_TALK_DB = "teamTalkDbName";
    public static String GET_DPS_USER_DEFAULT_SEC = "defaultSec";
    public static String GET_DPS_USER_PASSWORD = "userPassword";

    // Get Matters
    public static String GET_RECENT_MATTERS_SEARCH_TEXT = "searchText";
    public static String GET_RECENT_MATTERS_FEE_EARNER = "feeEarner";
    public static String GET_RECENT_MATTERS_COUNT = "count";
    public static String GET_MATTER_FINANCE_MATTER_REF = "matterRef";

    // Get Matters by Client
    public static String GET_MATTERS_BY_CLIENT_CLIENT_REF = "clientRef";
    public static String GET_MATTERS_BY_CLIENT_USER = "user";

    // Get Recent Crime Matters
    public static String GET_RECENT_CRIME_MATTERS_SEARCH_TEXT = "searchText";
    public static String GET_RECENT_CRIME_MATTERS_FEE_EARNER = "feeEarner";
    public static String GET_RECENT_CRIME_MATTERS_COUNT = "count";

    // Get Crime Matters by Client
    public static String GET_CRIME_MATTERS_BY_CLIENT_CLIENT_REF = "clientRef";
    public static String GET_CRIME_MATTERS_BY_CLIENT_USER = "user";

    // Get Initial User Data
    public static String GET_INITIAL_USER_DATA_HIDDEN_MODULE = "hiddenModule";

    // Get User List
    public static String GET_USER_LIST_DEPARTMENT = "department";
    /**
     * This field holds "user", and so does GET_USER_LIST_USER below, so the user-list group has
     * two fields for one name; the full name uses "fullName".
     */
    public static String GET_USER_LIST_USER_NAME = "user";
    public static String GET_USER_LIST_FULL_NAME = "fullName";
    public static String GET_USER_LIST_USER = "user";
    public static String GET_USER_LIST_USER_ID = "userId";
    public static String GET_USER_LIST_PATH = "path";

    // Get Secretary
    public static String GET_SECRETARY_USER_CATEGORY = "userCategory";

    // Get Group
    public static String GET_GROUP_USER_ID = "userId";
    public static String GET_GROUP_GROUP_NAME = "groupName";
    public static String GET_GROUP_GROUP_TYPE = "groupType";
    public static String GET_GROUP_GROUP_ID = "groupId";

    // Get Month
    public static String GET_MONTH_MONTH_NAME = "monthName";
    public static String GET_MONTH_MONTH_ID = "monthId";

    // Save Crime Time
    public static String SAVE_CRIME_TIME_CLASS_ID = "classId";
    public static String SAVE_CRIME_TIME_FILE_ID = "fileId";
    public static String SAVE_CRIME_TIME_BRANCH_ID = "branchId";
    public static String SAVE_CRIME_TIME_DATE = "date";
    public static String SAVE_CRIME_TIME_POLICE_STATION = "policeSt";
    public static String SAVE_CRIME_TIME_DEP_TIME = "depTime";
    public static String SAVE_CRIME_TIME_ARR_TIME = "arrTime";
    /**
     * Several items in this group have three related names: "waitPS", "waitRatePS" and
     * "waitValPS"; "advAssi", "advAssiRate" and "advAssiVal"; and "travelFrom" and
     * "travelFromRate" with the shortened "travFromVal" (travelTo follows the same pattern). Match
     * by value, since the spellings differ within a set.
     */
    public static String SAVE_CRIME_TIME_WAIT = "waitPS";
    public static String SAVE_CRIME_TIME_INIT_DUTY = "initDuty";
    public static String SAVE_CRIME_TIME_FEE_EARNER = "feeEarner";
    public static String SAVE_CRIME_TIME_DUTY_SOL = "dutySol";
    public static String SAVE_CRIME_TIME_ATT_TYPE = "attTypeId";
    public static String SAVE_CRIME_TIME_WEEKEND_WORK = "weekEndWork";
    public static String SAVE_CRIME_TIME_DIARY_NOTE = "diaryNote";
    public static String SAVE_CRIME_TIME_NEXT_APP_DATE = "nextAppDate";
    public static String SAVE_CRIME_TIME_TRAVEL_FROM = "travelFrom";
    public static String SAVE_CRIME_TIME_TRAVEL_TO = "travelTo";
    public static String SAVE_CRIME_TIME_MILEAGE = "mileage";
    public static String SAVE_CRIME_TIME_ADV_ASSI = "advAssi";
    /**
     * Names and values cross here: SAVE_CRIME_TIME_PARKING holds "parkingVal" while
     * SAVE_CRIME_TIME_PARKING_VAL holds "parking". The fare pairs do not cross ("nonVatFares" and
     * "nonVatFaresVal"), so check the value, not the field name, before choosing one.
     */
    public static String SAVE_CRIME_TIME_PARKING = "parkingVal";
    public static String SAVE_CRIME_TIME_NON_VAT_FARE = "nonVatFares";
    public static String SAVE_CRIME_TIME_VAT_FARE = "vatFares";
    public static String SAVE_CRIME_TIME_LONDON_RATE = "londonRate";
    public static String SAVE_CRIME_TIME_WAIT_RATE = "waitRatePS";
    public static String SAVE_CRIME_TIME_MILEAGE_RATE = "mileageRate";
    public static String SAVE_CRIME_TIME_ADV_ASSI_RATE = "advAssiRate";
    public static String SAVE_CRIME_TIME_PARKING_VAL = "parking";
    public static String SAVE_CRIME_TIME_NON_VAT_FARE_VAL = "nonVatFaresVal";
    public static String SAVE_CRIME_TIME_VAT_FARE_VAL = "vatFaresVal";
    public static String SAVE_CRIME_TIME_TRAVEL_FROM_RATE = "travelFromRate";
    public static String SAVE_CRIME_TIME_TRAVEL_TO_RATE = "travelToRate";
    public static String SAVE_CRIME_TIME_NEXT_APP_DATE_CHECK = "nextAppDateCheck";
    public static String SAVE_CRIME_TIME_USER_TEXT = "userControlText";
    public static String SAVE_CRIME_TIME_GUID = "guid";
    public static String SAVE_CRIME_TIME_WAIT_VAL = "waitValPS";
    public static String SAVE_CRIME_TIME_ADV_ASSI_VAL = "advAssiVal";
    public static String SAVE_CRIME_TIME_TRAVEL_FROM_VAL = "travFromVal";
    public static String SAVE_CRIME_TIME_TRAVEL_TO_VAL = "travToVal";
    public static String SAVE_CRIME_TIME_TOTAL = "totVal";

    // Get Batch Data
    public static String GET_BATCH_DATA_KEY = "key";

    public static String GET_BATCH_DATA_MPU = "mpu";

    public static String GET_BATCH_DATA_FERATE = "feRate";

    public static String GET_BATCH_DATA_VALUE = "value";

    public static String GET_BATCH_DATA_TYPES = "types";
    public static String GET_BATCH_DATA_TYPE_ID = "typeId";
    /**
     * The plain "name" is the same text as GET_POLICE_STATION_LOOKUP_NAME, but the two fields are
     * independent.
     */
    public static String GET_BATCH_DATA_TYPE_NAME = "name";

    public static String GET_BATCH_DATA_RATE_CODE = "rateCode";

    public static String GET_BATCH_DATA_DETAILS = "details";
    public static String GET_BATCH_DATA_UNIT = "unit";
    public static String GET_BATCH_DATA_RATE = "rate";
    public static String GET_BATCH_DATA_RATE_TYPE = "rateType";

    public static String GET_BATCH_DATA_FEE_EARNER = "feeEarner";

    public static String GET_BATCH_DATA_TIME_TYPE_RATES = "timeTypeRates";
    public static String GET_BATCH_DATA_CHARGE = "charge";
    public static String GET_BATCH_DATA_RATE_CAT_ID = "rateCategoryId";
    /**
     * The only int in the class, 20, sits among the batch-data keys even though it is a count, not
     * a name.
     */
    public static int GET_MATTERS_SEARCH_PAGING_SIZE = 20;

    public static String GET_BATCH_DATA_IS_TIME_RECORDING_ENABLED = "isTimeRecordingEnabled";
    public static String GET_BATCH_DATA_CRIME_CLASS_STATUS = "classStatus";

    // Get Time Rate
    public static String GET_TIME_RATE_BY_MATTER_REF_MATTER_REF = "matterRef";

    // Get User Matter Codes
    public static String GET_USER_MATTER_CODES_USER_NAME = "userName";
    public static String GET_USER_MATTER_CODES_CODE = "code";

    // Save Time
    public static String SAVE_TIME_MESSAGE = "messagePostExec";

    // Get Expenses
    public static String GET_EXPENSES_FROM_DATE = "fromDate";
    public static String GET_EXPENSES_TO_DATE = "toDate";
    public static String GET_EXPENSES_FEE_EARNER = "feeEarner";
    /**
     * Ends in a capital "ID", and the recorded-time group uses the same form, unlike
     * "userDepartmentId" in the user group.
     */
    public static String GET_EXPENSES_DEPARTMENT_ID = "departmentID";

    // Get Recorded Time
    public static String GET_RECORDED_TIME_FROM_DATE = "fromDate";
    public static String GET_RECORDED_TIME_TO_DATE = "toDate";
    public static String GET_RECORDED_TIME_FEE_EARNER = "feeEarner";
    public static String GET_RECORDED_TIME_DEPARTMENT_ID = "departmentID";

    // Get Time Info
    public static String GET_TIME_INFO_MATTER_REF = "matterReferenceNo";
    public static String GET_TIME_INFO_FEE_EARNER = "feeEarner";
    public static String GET_TIME_INFO_DEFAULT_RATE = "defaultRate";

    // Get User Info
    public static String GET_USER_INFO_USERNAME = "userName";
    public static String GET_USER_INFO_USERGRADE = "userGrade";

    // Update Password
    public static String UPDATE_PASSWORD_PASSWORD = "mailBoxPassword";

    // Save Expense
    public static String SAVE_EXPENSE_MESSAGE = "messagePostExec";

    // Save Job
    public static String SAVE_JOB_JOB_ID = "jobId";
    /**
     * Same texts, "key" and "value", as GET_BATCH_DATA_KEY and GET_BATCH_DATA_VALUE, held in
     * separate fields, so changing one pair does not change the other.
     */
    public static String DICTATION_DATA_LIST_KEY = "key";
    public static String DICTATION_DATA_LIST_VALUE = "value";

    // Convert Audio
    public static String CONVERT_AUDIO_CONVERTED = "isConverted";
    /**
     * "sourceFileFormat" differs from the upload's "fileFormat", so the two audio-related format
     * names cannot be swapped.
     */
    public static String CONVERT_AUDIO_FILE_FORMAT = "sourceFileFormat";
    /**
     * Same "jobId" text as SAVE_JOB_JOB_ID and as the placeholder name inside
     * UPLOAD_GET_TOKEN_URL, but each is its own field.
     */
    public static String CONVERT_AUDIO_JOB_ID = "jobId";

    // Get Rate Change Percent
    public static String GET_RATE_CHANGE_PERCENT_DATE = "crimeRateDate";
    public static String GET_RATE_CHANGE_PERCENT_PERCENTAGE = "crimeRatePercentage";

    // Get Time Record Info
    public static String GET_TIME_RECORD_INFO_FEE_EARNER = "feeEarner";
    public static String GET_TIME_RECORD_INFO_MATTER_REF = "matterRef";

    // Is Time Recording Enabled
    public static String GET_IS_TIME_RECORDING_ENABLED_MATTER_REF = "matterRef";

    // Get Fee Earner Lookup Data
    public static String GET_FEE_EARNER_LOOKUP_USER_ID = "userId";
    public static String GET_FEE_EARNER_LOOKUP_USER_RATE = "userRate";
    public static String GET_FEE_EARNER_LOOKUP_ID = "id";

    // Get Police Station Lookup Data
    public static String GET_POLICE_STATION_LOOKUP_CODE = "code";
    public static String GET_POLICE_STATION_LOOKUP_NAME = "name";

    // Get Crime Class Status
    public static String GET_CRIME_CLASS_STATUS_MATTER_REF = "matterRef";

    // Get Dictation Job Name Prefix
    public static String GET_DICTATION_JOB_NAME_PREFIX_MATTER_REF = "matterRef";
    public static String GET_DICTATION_JOB_NAME_PREFIX_JOB_NAME = "jobName";

    // Non Matter Crime Time Parameters
    public static String SAVE_NON_MATTER_CRIME_TIME_FIRST_NAME = "FirstName";
    /**
     * The non-matter group uses capitalised names that differ from the camelCase save-crime-time
     * names for similar items, such as "DepartureTime" here against "depTime" there, so the two
     * sets cannot stand in for each other.
     */
    public static String SAVE_NON_MATTER_CRIME_TIME_LAST_NAME = "LastName";
    public static String SAVE_NON_MATTER_CRIME_TIME_NI_NO = "NINumber";
    public static String SAVE_NON_MATTER_CRIME_TIME_ADDRESS_1 = "Address1";
    public static String SAVE_NON_MATTER_CRIME_TIME_ADDRESS_2 = "Address2";
    public static String SAVE_NON_MATTER_CRIME_TIME_POST_CODE = "PostCode";
    public static String SAVE_NON_MATTER_CRIME_TIME_DOB = "DateOfBirth";
    public static String SAVE_NON_MATTER_CRIME_TIME_GENDER = "Gender";
    public static String SAVE_NON_MATTER_CRIME_TIME_MATTER_TYPE = "MatterType";
    public static String SAVE_NON_MATTER_CRIME_TIME_CLIENT_REF = "ClientRef";
    public static String SAVE_NON_MATTER_CRIME_TIME_LOCATION_CODE = "LocationCode";
    public static String SAVE_NON_MATTER_CRIME_TIME_DEP_TIME = "DepartureTime";
    public static String SAVE_NON_MATTER_CRIME_TIME_ARR_TIME = "ArrivalTime";
    public static String SAVE_NON_MATTER_CRIME_TIME_FEE_EARNER = "FeeEarner";
    public static String SAVE_NON_MATTER_CRIME_TIME_SOLICITOR = "Solicitor";
    public static String SAVE_NON_MATTER_CRIME_TIME_ATTENDANCE_TYPE = "AttendanceType";
    public static String SAVE_NON_MATTER_CRIME_TIME_WEEKEND_WORK = "IsWeekEnd";
    public static String SAVE_NON_MATTER_CRIME_TIME_EDITOR_NOTE = "EditorNote";
    public static String SAVE_NON_MATTER_CRIME_TIME_NEXT_APP_DATE = "NextAppDate";
    public static String SAVE_NON_MATTER_CRIME_TIME_TRAVEL_FROM = "TravelFrom";
    public static String SAVE_NON_MATTER_CRIME_TIME_TRAVEL_TO = "TravelTo";
    public static String SAVE_NON_MATTER_CRIME_TIME_MILEAGE = "Mileage";
    public static String SAVE_NON_MATTER_CRIME_TIME_PARKING = "Parking";
    public static String SAVE_NON_MATTER_CRIME_TIME_NON_VAT_FARE = "NonVatFares";
    public static String SAVE_NON_MATTER_CRIME_TIME_VAT_FARE = "VatableFares";
    /**
     * Flag-like names here start with "Is" ("IsLonRates", "IsWeekEnd"), whereas the
     * save-crime-time group uses "londonRate" and "weekEndWork" for the same items.
     */
    public static String SAVE_NON_MATTER_CRIME_TIME_LONDON_RATE = "IsLonRates";
    public static String SAVE_NON_MATTER_CRIME_TIME_MILEAGE_RATE = "MileRate";
    public static String SAVE_NON_MATTER_CRIME_TIME_INIT_DUTY = "InitDuty";
    public static String SAVE_NON_MATTER_CRIME_TIME_DATE = "Date";
    public static String SAVE_NON_MATTER_CRIME_TIME_OUTCOME_CODE = "OutcomeCode";
    public static String SAVE_NON_MATTER_CRIME_TIME_GUID = "Guid";
    public static String SAVE_NON_MATTER_CRIME_TIME_STAGE_REACHED = "StageReached";
    public static String SAVE_NON_MATTER_CRIME_TIME_WAIT = "Waiting";

    // Get Api Version
    public static String GET_API_VERSION_MOBILE_API = "mobileApiVersion";

    public static String UPLOAD_GET_TOKEN_FILE_FORMAT = "fileFormat";
    /**
     * Unlike the other paths, this one starts with "teamtalk/v1/" and contains a "{jobId}"
     * placeholder. Calling replace(UPLOAD_GET_TOKEN_URL_REPLACE_JOBID, "42") on it yields
     * "teamtalk/v1/Dictation/42/UploadToken".
     */
    public static String UPLOAD_GET_TOKEN_URL = "teamtalk/v1/Dictation/{jobId}/UploadToken";
    /**
     * Must match the placeholder inside UPLOAD_GET_TOKEN_URL character for character.
     * String.replace matches literally, so if only one of the two changes, nothing is replaced and
     * the path keeps "{jobId}".
     */
    public static String UPLOAD_GET_TOKEN_URL_REPLACE_JOBID = "{jobId}";
    public static String UPLOAD_GET_TOKEN_RESPONSE = "token";

    /**
     * These hold the same "groupName" and "groupId" texts as GET_GROUP_GROUP_NAME and
     * GET_GROUP_GROUP_ID, in separate fields.
     */
    public static String GET_DEPARTMENTS_GROUP_NAME = "groupName";
    public static String GET_DEPARTMENTS_GROUP_ID = "groupId";

    //endregion

    //region Social/Unsocial crime rates
    public static String SAVE_CRIME_TIME_SOCIAL_UNSOCIAL_RATES = "CrimeSocialUnSocialRates";
    /**
     * Each of four rates (wait, advAssi, travel from, travel to) gets a social and an unsocial
     * name here, in PascalCase, grouped under SAVE_CRIME_TIME_SOCIAL_UNSOCIAL_RATES. The camelCase
     * save-crime-time group has only single rate names such as "waitRatePS" and "travelToRate".
     */
    public static String SAVE_CRIME_TIME_SOCIAL_UNSOCIAL_RATES_WAIT_SOCIAL = "WaitSocialRatePS";
    public static String SAVE_CRIME_TIME_SOCIAL_UNSOCIAL_RATES_WAIT_UNSOCIAL = "WaitUnSocialRatePS";
    public static String SAVE_CRIME_TIME_SOCIAL_UNSOCIAL_RATES_ADV_ASSI_SOCIAL = "AdvAssiSocialRate";
    public static String SAVE_CRIME_TIME_SOCIAL_UNSOCIAL_RATES_ADV_ASSI_UNSOCIAL = "AdvAssiUnSocialRate";
    public static String SAVE_CRIME_TIME_SOCIAL_UNSOCIAL_RATES_TRAVEL_FROM_SOCIAL = "TravelFromSocialRate";
    public static String SAVE_CRIME_TIME_SOCIAL_UNSOCIAL_RATES_TRAVEL_FROM_UNSOCIAL = "TravelFromUnSocialRate";
    public static String SAVE_CRIME_TIME_SOCIAL_UNSOCIAL_RATES_TRAVEL_TO_SOCIAL = "TravelToSocialRate";
    public static String SAVE_CRIME_TIME_SOCIAL_UNSOCIAL_RATES_TRAVEL_TO_UNSOCIAL = "TravelToUnSocialRate";

    //endregion

    //region GetInitalUserData
    public enum GetInitialUserData_Modules {
        /**
         * Pairs each module constant with a text returned by getValue, which often differs from
         * the constant's name(): TimeRecorded gives "TimeRecording", Contact gives "Contacts" and
         * Accounts gives "hide_accounts". Enum.valueOf matches names only, so
         * valueOf("TimeRecording") throws IllegalArgumentException. To get from a text back to a
         * constant, loop over values() and compare getValue().
         */
        Common("Common"),
        LedgerCard("LedgerCard"),
        TimeRecorded("TimeRecording"),
        Contact("Contacts"),
        WorkToDo("WorkToDo"),
        WorkDone("WorkDone"),
        DictationDictation("DictationDictate"),
        DictationSend("DictationSent"),
        DictationComplete("DictationComplete"),
        DictationSummery("DictationSummary"),
        Dialler("Dialler"),
        TeamTalk("TeamTalk"),
        PrecidentH("PrecidentH"),
        PostOfficeInbox("PostOfficeInbox"),
        Matter("Matters"),
        Client("Clients"),
        MarketingCampaign("MarketingCampaign"),
        MarketingGroup("MarketingGroup"),
        MarketingCampaignPreview("MarketingCampaignPreview"),
        GlobleDocumentSearch("GlobalDocumentSearch"),
        Dictations("Dictations"),
        ChequeRequest("ChequeRequest"),
        /**
         * This is the only value with a "hide_" prefix. Its name() is "Accounts", so comparing by
         * name and comparing by value give different answers for this constant.
         */
        Accounts("hide_accounts"),
        Opportunity("Opportunity"),
        ActivityMonitor("ActivityMonitor"),
        Crime("Crime"),
        EchitAuthorisation("EchitAuthorisation");


        /**
         * Set once by the constructor and never reassigned within the enum, although it is not
         * declared final. getValue returns it unchanged.
         */
        private String value;

        GetInitialUserData_Modules(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
    //endregion
}
