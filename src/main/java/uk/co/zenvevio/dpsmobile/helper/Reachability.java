package uk.co.zenvevio.dpsmobile.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import uk.co.zenvevio.dpsmobile.settings.AppSettingsManager;

/**
 * The device's connection, and whether the app settings let the app use it.
 */
public class Reachability {

    public enum ConnectionType {
        WIFI,
        MOBILE,
        NO_CONNECTION
    }

    /**
     * True when the device has a connected network, whatever its type.
     */
    public static boolean isReachable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Mobile networks count as MOBILE; any other connected network (Wi-Fi, Ethernet) as WIFI.
     */
    public static ConnectionType getConnectionType(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null || !networkInfo.isConnected()) {
            return ConnectionType.NO_CONNECTION;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return ConnectionType.MOBILE;
        }
        return ConnectionType.WIFI;
    }

    /**
     * True when connected through a network type that the app settings allow ("use mobile data",
     * "use Wi-Fi").
     */
    public static boolean isConnectible(Context context) {
        AppSettingsManager.AppSettings appSettings = AppSettingsManager.getInstance(context).getAppSettings();
        switch (getConnectionType(context)) {
            case WIFI:
                return appSettings.getUseWiFi();
            case MOBILE:
                return appSettings.getUseMobileData();
            default:
                return false;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }
}
