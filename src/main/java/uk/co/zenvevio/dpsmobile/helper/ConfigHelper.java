/*
 * Reads environment definitions from the bundled V2_Config.json asset, whose "environments" array
 * lists objects keyed by the CONFIG_ names, and keeps the stored user's environment info in step
 * with it. checkNewlyAddedConfigItems finds the entry whose service address matches the user's
 * current web API address. Unless the stored version is already "5.4", it rebuilds the environment
 * info from that entry, and then it saves the user. Each lookup, by name or by service address,
 * rereads the asset; nothing is cached.
 */
package uk.co.zenvevio.dpsmobile.helper;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.userinfo.EnvironmentInfo;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class ConfigHelper {
    public static final String ENV_TEST = "Test";
    public static final String ENV_UAT = "UAT";
    public static final String ENV_F3 = "F3";
    public static final String ENV_SALES = "Sales";
    public static final String ENV_CHS = "CHS";
    public static final String ENV_DEV = "Dev";

    public static final String CONFIG_NAME = "name";
    public static final String CONFIG_HOST_ADDRESS = "hostAddress";
    public static final String CONFIG_SERVICE_ADDRESS = "serviceAddress";
    public static final String CONFIG_SERVICE_ADDRESS_2 = "serviceAddress2";
    public static final String CONFIG_SERVICE_SCOPE = "scope";
    public static final String CONFIG_GRAPH_RESOURCE = "graphResource";
    public static final String CONFIG_APP_CENTER_SECRET = "appCenterSecret";

    private static ConfigHelper instance;
    private final Context context;

    private ConfigHelper(Context context) {
        this.context = context;
    }

    /**
     * Synchronized, so concurrent first calls build only one instance; it keeps the application
     * context.
     */
    public static synchronized ConfigHelper getInstance(Context context) {
        if (instance == null)
            instance = new ConfigHelper(context.getApplicationContext());

        return instance;
    }

    public void checkNewlyAddedConfigItems() {
        try {
            User user = UserInfoManager.getInstance(context).getUser();
            // Any version other than "5.4", including null or empty, triggers the refresh.
            if (user.getEnvironmentInfo().getVersion() == null || user.getEnvironmentInfo().getVersion().equals("") || !user.getEnvironmentInfo().getVersion().equals("5.4")) {
                JSONObject selectedAzureEnvConfig = getSelectedEnvironmentConfigJSON();
                if (selectedAzureEnvConfig != null) {
                    String name = selectedAzureEnvConfig.getString(CONFIG_NAME);
                    String hostAddress = selectedAzureEnvConfig.getString(CONFIG_HOST_ADDRESS);
                    String serviceAddress = selectedAzureEnvConfig.getString(CONFIG_SERVICE_ADDRESS);
                    String serviceAddress2 = selectedAzureEnvConfig.getString(CONFIG_SERVICE_ADDRESS_2);
                    // The value is discarded, but a missing scope key still throws JSONException
                    // and aborts the update before anything is saved.
                    selectedAzureEnvConfig.getString(CONFIG_SERVICE_SCOPE);
                    String appCenterSecret = selectedAzureEnvConfig.getString(CONFIG_APP_CENTER_SECRET);

                    user.setEnvironmentInfo(new EnvironmentInfo("5.4", name, hostAddress, serviceAddress, serviceAddress2, appCenterSecret));
                }
            }
            // The user is saved even when no matching environment was found and nothing changed.
            UserInfoManager.getInstance(context).save(user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getSelectedEnvironmentConfigJSON() {
        try {
            JSONObject selectedAzureEnvConfig = null;
            String currentWebApiAddress = UserInfoManager.getInstance(context).getUser().getEnvironmentInfo().getWebApiAddress();
            JSONArray envs = getAzureConfigJson();
            for (int i = 0; i < envs.length(); i++) {
                // There is no break, so when several entries share the service address the last
                // one wins; null is returned when none matches.
                if (currentWebApiAddress.equals(envs.getJSONObject(i).getString(ConfigHelper.CONFIG_SERVICE_ADDRESS)))
                    selectedAzureEnvConfig = envs.getJSONObject(i);
            }
            return selectedAzureEnvConfig;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an empty array rather than null when the asset can't be read or parsed, so callers
     * can loop without a null check.
     */
    public JSONArray getAzureConfigJson() {
        JSONArray metaJson = new JSONArray();
        String response = "";
        try (InputStream inputStream = Objects.requireNonNull(context).getAssets().open("V2_Config.json");
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            String str;
            StringBuilder buf = new StringBuilder();
            // readLine drops line breaks, so lines are joined without separators; JSON parsing is
            // unaffected because those breaks were whitespace.
            while ((str = bufferedReader.readLine()) != null) {
                buf.append(str);
            }
            response = buf.toString();
            JSONObject jsonObject = new JSONObject(response);
            metaJson = jsonObject.getJSONArray("environments");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaJson;
    }

    /**
     * Returns the first entry whose name equals environmentName exactly. It returns null when none
     * matches, when the asset fails to load, or when environmentName is null, because the
     * resulting exception is caught by the outer handler.
     */
    public JSONObject getAzureConfigObject(String environmentName) {
        JSONArray metaJson = new JSONArray();
        JSONObject azureEnvJSON = null;
        String response = "";
        try (InputStream inputStream = Objects.requireNonNull(context).getAssets().open("V2_Config.json");
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            String str;
            StringBuilder buf = new StringBuilder();
            while ((str = bufferedReader.readLine()) != null) {
                buf.append(str);
            }
            response = buf.toString();
            JSONObject jsonObject = new JSONObject(response);
            metaJson = jsonObject.getJSONArray("environments");
            try {
                for (int i = 0; i < metaJson.length(); i++) {
                    if (environmentName.equals(metaJson.getJSONObject(i).getString(CONFIG_NAME)))
                        return metaJson.getJSONObject(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return azureEnvJSON;
    }
}
