/*
 * Immutable holder for one server environment's settings: a version, a name, a host address, two
 * web API addresses and an appCenterSecret value. All are set once in the constructor and read
 * through getters.
 */
package uk.co.zenvevio.dpsmobile.userinfo;

public class EnvironmentInfo {

    /**
     * These constants are the SharedPreferences keys under which UserInfoManager stores each
     * field, so changing one leaves values already saved under the old key unread.
     */
    public final static String ENV_VERSION = "version";
    public final static String ENV_NAME = "name";
    public final static String WEB_HOST_ADDRESS_KEY = "hostAddress";
    public final static String WEB_API_ADDRESS_KEY = "webApiAddress";
    public final static String WEB_API_ADDRESS_2_KEY = "webApiAddress2";
    public final static String APP_CENTER_SECRET_KEY = "appCenterSecret";

    private final String version;
    private final String name;
    private final String hostAddress;
    private final String webApiAddress;
    private final String webApiAddress2;
    private final String appCenterSecret;

    public EnvironmentInfo(String version, String name, String hostAddress, String webApiAddress, String webApiAddress2, String appCenterSecret) {
        this.version = version;
        this.name = name;
        this.hostAddress = hostAddress;
        this.webApiAddress = webApiAddress;
        this.webApiAddress2 = webApiAddress2;
        this.appCenterSecret = appCenterSecret;
    }

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public String getWebApiAddress() {
        return webApiAddress;
    }

    public String getWebApiAddress2() {
        return webApiAddress2;
    }

    public String getAppCenterSecret() {
        return appCenterSecret;
    }
}
