/*
 * Defines fixed string keys for file, matter, branch, application, billing and client values, so
 * every place that stores or reads these values by key uses the same spelling.
 */
package uk.co.zenvevio.dpsmobile.v2.util;

public class Constants {
    public static final String FILE_ID = "FileID";
    public static final String IS_LEGAL_AID = "IsLegalAid";
    public static final String APP_ID = "AppID";
    public static final String BRANCH_ID = "BranchID";
    public static final String MATTER_REF = "MatterRef";
    public static final String E_BILLING = "EBilling";
    public static final String MATTER_FEE_EARNER = "MatterFeeEarner";
    public static final String APP_CODE = "AppCode";
    public static final String UFN_VALUE = "UFNValue";
    public static final String CLIENT_NAME = "ClientName";
}
