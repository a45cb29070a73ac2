/*
 * Immutable record of a dictation user's profile, including a password and a numeric level, built
 * once through the constructor. The public key constants name the SharedPreferences entries that
 * DictationUserInfoManager uses to store and rebuild it.
 */
package uk.co.zenvevio.dpsmobile.dictation;

public class DictationUser {
    private final String username;
    private final String userId;
    private final String defaultGroup;
    private final String userDepartmentId;
    private final String defaultSec;
    private final String userCode;
    private final String userCategory;
    private final String userEmail;
    private final String userPassword;
    private final String userBranchId;
    private final String teamTalkDbName;
    /**
     * The only numeric field; it is stored with putInt rather than putString.
     */
    private final int userLevel;

    /**
     * These names are the SharedPreferences keys; renaming one makes getUser stop finding values
     * saved under the old name.
     */
    public static final String USER_NAME_KEY = "username";
    public static final String USER_ID_KEY = "userId";
    public static final String DEFAULT_GROUP_KEY = "defaultGroup";
    public static final String USER_DEPARTMENT_ID_KEY = "userDepartmentId";
    public static final String DEFAULT_SEC_KEY = "defaultSec";
    public static final String USER_CATEGORY_KEY = "userCategory";
    public static final String USER_CODE_KEY = "userCode";
    public static final String USER_EMAIL_KEY = "userEmail";
    public static final String USER_PASSWORD_KEY = "userPassword";
    public static final String USER_BRANCH_ID_KEY = "userBranchId";
    public static final String USER_TEAM_TALK_DB_KEY = "teamTalkDbName";
    public static final String USER_LEVEL_KEY = "userLevel";

    /**
     * Every field is final and set only here, so changing a user means building a new instance.
     */
    public DictationUser(String username, String userId, String defaultGroup, String userDepartmentId,
                         String defaultSec, String userCode, String userCategory, String userEmail,
                         String userPassword, String userBranchId, String teamTalkDbName, int userLevel) {
        this.username = username;
        this.userId = userId;
        this.defaultGroup = defaultGroup;
        this.userDepartmentId = userDepartmentId;
        this.defaultSec = defaultSec;
        this.userCode = userCode;
        this.userCategory = userCategory;
        this.userEmail = userEmail;
        this.userPassword = userPassword;
        this.userBranchId = userBranchId;
        this.teamTalkDbName = teamTalkDbName;
        this.userLevel = userLevel;
    }

    public String getUsername() {return this.username;}
    public String getUserId() {return this.userId;}
    /**
     * The package-private getters are read by DictationUserInfoManager when it writes preferences.
     */
    String getDefaultGroup() {return this.defaultGroup;}
    String getUserDepartmentId() {return this.userDepartmentId;}
    String getDefaultSec() {return this.defaultSec;}
    String getUserCode() {return this.userCode;}
    public String getUserCategory() {return this.userCategory;}
    String getUserEmail() {return this.userEmail;}
    String getUserPassword() {return this.userPassword; }
    String getUserBranchId() {return this.userBranchId; }
    public String getTeamTalkDbName() {return this.teamTalkDbName; }
    public int getUserLevel() {return this.userLevel; }
}
