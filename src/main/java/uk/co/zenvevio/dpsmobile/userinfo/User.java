/*
 * Models the signed-in user: environment, access token, graph token, passcode, account and DPS
 * profile fields, and two feature flags. Base URLs for the web APIs are built from the
 * EnvironmentInfo host values. isLoggedIn decides sign-in from the token and the passcode.
 * UserInfoManager persists these objects and rebuilds them from the stored values.
 */
package uk.co.zenvevio.dpsmobile.userinfo;

import android.util.Log;

/**
 * The signed-in user. The newUserWith... methods return a copy with one group of fields replaced;
 * the copies keep graphTokenInfo and the private and crime time flags.
 */
public class User {

    public final static String USER_NAME_KEY = "username";
    public final static String ACCOUNT_ENABLED_KEY = "accountEnabled";
    public final static String DPS_USERNAME_KEY = "dpsUsernameKey";
    public final static String DPS_USER_GRADE_KEY = "dpsUserGradeKey";
    public final static String PRIVATE_TIME_ENABLED_KEY = "private_time_enabled_key";
    public final static String CRIME_TIME_ENABLED_KEY = "crime_time_enabled_key";
    public final static String AZURE_USER_ID_KEY = "azureUserIdKey";

    /**
     * Non-final fields have setters and change in place; final fields can only change through a
     * newUserWith... copy.
     */
    private String username;
    private final String dpsUsername;
    private final String dpsUserGrade;
    private EnvironmentInfo environmentInfo;
    private TokenInfo tokenInfo;
    private GraphTokenInfo graphTokenInfo;
    private final Passcode passcode;
    private final Boolean accountEnable;
    private String azureUserId;
    private Boolean isPrivateTimeEnabled;
    private Boolean isCrimeTimeEnabled;

    /**
     * Starts a user with only a name and an environment. tokenInfo, passcode, accountEnable and
     * both flags stay null, so isLoggedIn and UserInfoManager.save, which read getTokenInfo()
     * without a null check, need a token and account flag first (newUserWithTokenInfo).
     */
    public User(String username, EnvironmentInfo environmentInfo) {
        this.username = username;
        this.environmentInfo = environmentInfo;
        this.tokenInfo = null;
        this.accountEnable = null;
        this.dpsUsername = null;
        this.dpsUserGrade = null;
        this.passcode = null;
        this.azureUserId = null;
    }

    public User(String username, EnvironmentInfo environmentInfo, TokenInfo tokenInfo, Boolean accountEnable, String dpsUsername, String dpsUserGrade, Passcode passcode, String azureUserId) {
        this.username = username;
        this.environmentInfo = environmentInfo;
        this.tokenInfo = tokenInfo;
        this.accountEnable = accountEnable;
        this.dpsUsername = dpsUsername;
        this.dpsUserGrade = dpsUserGrade;
        this.passcode = passcode;
        this.azureUserId = azureUserId;
    }

    public User newUserWithTokenInfo(TokenInfo tokenInfo, Boolean accountEnable) {
        return keepSettings(new User(this.username, this.environmentInfo, tokenInfo, accountEnable,
                this.dpsUsername, this.dpsUserGrade, this.passcode, this.azureUserId));
    }

    public User newUserWithUserInfo(String dpsUsername, String dpsUserGrade) {
        return keepSettings(new User(this.username, this.environmentInfo, this.tokenInfo, this.accountEnable,
                dpsUsername, dpsUserGrade, this.passcode, this.azureUserId));
    }

    public User newUserWithPasscode(Passcode passcode) {
        return keepSettings(new User(this.username, this.environmentInfo, this.tokenInfo, this.accountEnable,
                this.dpsUsername, this.dpsUserGrade, passcode, this.azureUserId));
    }

    /**
     * Carries over the fields the constructors do not take; a new field without a constructor
     * parameter has to be copied here too, or the copies will lose it.
     */
    private User keepSettings(User copy) {
        copy.graphTokenInfo = graphTokenInfo;
        copy.isPrivateTimeEnabled = isPrivateTimeEnabled;
        copy.isCrimeTimeEnabled = isCrimeTimeEnabled;
        return copy;
    }

    public String getUsername() {
        return username;
    }

    public String getHostAddress() { return environmentInfo.getHostAddress(); }

    public String getWebAPIBaseURL() {
        return "https://" + environmentInfo.getWebApiAddress() + "/api/";
    }

    public String getWebAPI2BaseURL() {
        return "https://" + environmentInfo.getWebApiAddress2() + "/api/";
    }

    /**
     * The V3 base uses the host address rather than either web API address;
     * getV3WebAPIBaseURLByHost applies the same pattern to any given host.
     */
    public String getV3WebAPIBaseURL() {
        return "https://" + environmentInfo.getHostAddress() + "/api/";
    }

    public String getV3WebAPIBaseURLByHost(String host) {
        return "https://" + host + "/api/";
    }

    public EnvironmentInfo getEnvironmentInfo() {
        return environmentInfo;
    }

    public void setEnvironmentInfo(EnvironmentInfo environmentInfo) {
        this.environmentInfo = environmentInfo;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(TokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    public Boolean getAccountEnable() {
        return accountEnable;
    }

    public String getDpsUsername() {
        return dpsUsername;
    }

    public String getDpsUserGrade() {
        return dpsUserGrade;
    }

    public Passcode getPasscode() {
        return passcode;
    }

    /**
     * Builds the data-layer User model from -1, the DPS username, the sign-in username and the
     * first web API base URL.
     */
    public uk.co.zenvevio.dpsmobile.data.models.User getUserSimpleDto() {
        return new uk.co.zenvevio.dpsmobile.data.models.User(-1, getDpsUsername(), getUsername(), getWebAPIBaseURL());
    }

    /**
     * Signed in means that both a token string and a passcode object exist; the passcode's enabled
     * flag is not consulted. tokenInfo must be non-null, because it is dereferenced directly. The
     * log lines only report which condition failed and do not change the result.
     */
    public boolean isLoggedIn() {
        if (getTokenInfo().getToken() == null) {
            Log.d("User model", "getTokenInfo().getCookie() is null");

        }
        if (getPasscode() == null) {
            Log.d("User model", "getPasscode() is null");
        }
        return getTokenInfo().getToken() != null &&
                getPasscode() != null;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAzureUserId(String azureUserId) {
        this.azureUserId = azureUserId;
    }

    public String getAzureUserId() {
        return azureUserId;
    }

    public Boolean getPrivateTimeEnabled() {
        return isPrivateTimeEnabled;
    }

    public void setPrivateTimeEnabled(Boolean privateTimeEnabled) {
        isPrivateTimeEnabled = privateTimeEnabled;
    }

    public Boolean getCrimeTimeEnabled() {
        return isCrimeTimeEnabled;
    }

    public void setCrimeTimeEnabled(Boolean crimeTimeEnabled) {
        isCrimeTimeEnabled = crimeTimeEnabled;
    }

    public GraphTokenInfo getGraphTokenInfo() {
        return graphTokenInfo;
    }

    public void setGraphTokenInfo(GraphTokenInfo graphTokenInfo) {
        this.graphTokenInfo = graphTokenInfo;
    }

    /**
     * Holds the passcode text and its enabled flag; UserInfoManager stores both under the two keys
     * here, and only when a passcode object exists.
     */
    public static class Passcode {

        public final static String PASS_CODE_KEY = "pass_code_text";
        public final static String PASS_CODE_ENABLED_KEY = "pass_code_enabled_key";

        private final String passcodeStr;
        private final boolean enabled;

        public Passcode(String passcodeStr, boolean enabled) {
            this.passcodeStr = passcodeStr;
            this.enabled = enabled;
        }

        public String getPasscodeStr() {
            return passcodeStr;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
