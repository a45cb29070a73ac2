/*
 * Loads four app-wide preferences from a private SharedPreferences file into one cached
 * AppSettings object and writes them back: mobile data use, Wi-Fi use, the retention period for
 * uploaded dictation files, and hiding crime time. Callers get the manager through getInstance,
 * read the cached object with getAppSettings, change it through its setters, and pass it to
 * saveAppSettings, which persists all four fields together. The same object is returned to every
 * caller until a save replaces it, so a setter change is seen by every screen even before it is
 * saved.
 */
package uk.co.zenvevio.dpsmobile.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettingsManager {

    private static AppSettingsManager instance = null;
    private final SharedPreferences sharedPreferences;
    private static final String PREFERENCES_FILE_NAME = "uk.co.zenvevio.dpsmobile.appSettingsPreferences";
    /**
     * Cache filled on the first getAppSettings call and replaced by saveAppSettings; it is null
     * only until the first read or save.
     */
    private AppSettings appSettings;

    private AppSettingsManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static AppSettingsManager getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the long-lived singleton does not hold on to
            // the activity that first asked for it.
            instance = new AppSettingsManager(context.getApplicationContext());
        }
        return instance;
    }

    public AppSettings getAppSettings() {
        if (appSettings == null) {

            // Missing keys fall back to both networks allowed, a retention period of 0 and crime
            // time not hidden. A fresh install therefore reads 0, which matches neither
            // FOURTEEN_DAYS nor FOREVER.
            Boolean useMobileData = sharedPreferences.getBoolean(Key.USE_MOBILE_DATA_KEY, Boolean.TRUE);
            Boolean useWiFi = sharedPreferences.getBoolean(Key.USE_WIFI_KEY, Boolean.TRUE);
            int uploadedDictationFileRetainPeriod = sharedPreferences.getInt(Key.UPLOADED_DICTATION_FILE_RETAIN_PERIOD_KEY, 0);
            Boolean hideCrimeTime = sharedPreferences.getBoolean(Key.HIDE_CRIME_TIME_KEY, Boolean.FALSE);

            appSettings = new AppSettings(
                useMobileData,
                useWiFi,
                uploadedDictationFileRetainPeriod,
                hideCrimeTime);
        }
        return appSettings;
    }

    public void saveAppSettings(AppSettings appSettings) {

        // The cache is updated before writing, so a getAppSettings call right afterwards returns
        // this object even though apply() writes to disk in the background.
        this.appSettings = appSettings;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(Key.USE_MOBILE_DATA_KEY, appSettings.getUseMobileData());
        editor.putBoolean(Key.USE_WIFI_KEY, appSettings.getUseWiFi());
        editor.putInt(Key.UPLOADED_DICTATION_FILE_RETAIN_PERIOD_KEY, appSettings.getUploadedDictationFileRetainPeriod());
        editor.putBoolean(Key.HIDE_CRIME_TIME_KEY, appSettings.getHideCrimeTime());
        editor.apply();
    }

    /**
     * Class to store keys for accessing the preferences in SharedPreferences
     */
    private static class Key {
        static final String USE_MOBILE_DATA_KEY = "useMobileDataKey";
        static final String USE_WIFI_KEY = "useWiFiKey";
        static final String UPLOADED_DICTATION_FILE_RETAIN_PERIOD_KEY = "uploadedDictationFileRetainPeriodKey";
        static final String HIDE_CRIME_TIME_KEY = "hideCrimeTimeKey";
    }

    /**
     * Mutable holder shared by reference between the manager and the screens. Its constructor and
     * three of its setters are package-private, so only this package can create it or change those
     * fields.
     */
    public static class AppSettings {
        private Boolean useMobileData;
        private Boolean useWiFi;
        private int uploadedDictationFileRetainPeriod;
        private Boolean hideCrimeTime;

        AppSettings(Boolean useMobileData, Boolean useWiFi, int uploadedDictationFileRetainPeriod, Boolean hideCrimeTime) {
            this.useMobileData = useMobileData;
            this.useWiFi = useWiFi;
            this.uploadedDictationFileRetainPeriod = uploadedDictationFileRetainPeriod;
            this.hideCrimeTime = hideCrimeTime;
        }

        public Boolean getUseMobileData() {
            return useMobileData;
        }

        void setUseMobileData(Boolean useMobileData) {
            this.useMobileData = useMobileData;
        }

        public void setUploadedDictationFileRetainPeriod(int uploadedDictationFileRetainPeriod) {
            this.uploadedDictationFileRetainPeriod = uploadedDictationFileRetainPeriod;
        }

        public int getUploadedDictationFileRetainPeriod() {
            return uploadedDictationFileRetainPeriod;
        }

        public Boolean getHideCrimeTime() {
            return hideCrimeTime;
        }

        void setHideCrimeTime(Boolean hideCrimeTime) {
            this.hideCrimeTime = hideCrimeTime;
        }

        public Boolean getUseWiFi() {
            return useWiFi;
        }

        void setUseWiFi(Boolean useWiFi) {
            this.useWiFi = useWiFi;
        }

        // Constants for UploadedDictationFileRetainPeriod
        public static class UploadedDictationFileRetainPeriod {

            public static final int FOURTEEN_DAYS = 14;
            static final int FOREVER = -1;
        }
    }
}
