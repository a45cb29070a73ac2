/*
 * Downloads crime rate JSON for each class ID in classIDs, at most once a day unless forceDownload
 * is set, and writes each response to a RatesNew folder in the sandbox. doInBackground compares
 * the RatesSyncTime stored in the crime_details preferences with the current time minus one day,
 * then either posts RateUpToDateEvent or enqueues one Retrofit call per class ID. Each callback
 * writes its file, stores the new sync time and posts a success or failure event on the default
 * EventBus. The static synchronizing flag is true from the start of a download until a callback
 * clears it.
 */
package uk.co.zenvevio.dpsmobile.crime;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import uk.co.zenvevio.dpsmobile.helper.DateUtil;
import uk.co.zenvevio.dpsmobile.network.retrofit.instance.DynamicAPIV3RetrofitInstance;
import uk.co.zenvevio.dpsmobile.network.retrofit.interfaces.CrimeInterface;

/**
 * Downloads the crime rates and stores them in the sandbox, at most once a day unless forced.
 */
public class CrimeRateDownloadManager extends AsyncTask<String, Integer, String> {
    private static final String TAG = CrimeRateDownloadManager.class.getSimpleName();
    private Context context;
    /**
     * Lazily created shared instance, built on the application context so it holds no activity.
     */
    private static CrimeRateDownloadManager instance;
    private static boolean synchronizing;
    /**
     * Set by callers in this package to skip the one-day check; cleared as soon as a download
     * starts, so the next run checks the date again.
     */
    static boolean forceDownload;

    /**
     * Each ID here produces its own request and its own output file.
     */
    private final String[] classIDs = new String[]{"3"};

    public CrimeRateDownloadManager(Context context) {
        this.context = context;
    }

    public static CrimeRateDownloadManager getInstance(Context context){
        if(instance == null){
            instance = new CrimeRateDownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    static boolean isSynchronizing() {
        return synchronizing;
    }

    @Override
    protected String doInBackground(String... strings) {
        Log.d(TAG, "Check crime rate update");
        SharedPreferences preferences = context.getSharedPreferences("crime_details", Context.MODE_PRIVATE);
        // Example: at 14:00 on day 10 the cutoff is 14:00 on day 9. A last sync at 15:00 on day 9
        // is not before the cutoff, so the rates count as up to date, while 13:00 on day 9 leads
        // to a download. A missing, empty or unparseable stored time also leads to a download.
        if(preferences != null && !forceDownload) {
            String lastSyncDateString = preferences.getString("RatesSyncTime", null);
            if (lastSyncDateString != null && !lastSyncDateString.equals("")) {
                Date lastSyncDate = DateUtil.getRemoteFormattedLongDate(lastSyncDateString);
                Log.d(TAG, "lastSyncDate: " + lastSyncDateString);
                Calendar next = GregorianCalendar.getInstance();
                next.setTime(new Date());
                next.add(Calendar.DAY_OF_YEAR, -1);
                Date newDate = next.getTime();
                Log.d(TAG, "comparing old date: " + DateUtil.getRemoteFormattedLongDateString(newDate));
                if (lastSyncDate != null && !lastSyncDate.before(newDate)) {
                    Log.d(TAG, "RATE UP TO DATE");
                    rateUpToDate();
                    return null;
                } else Log.d(TAG, "NEED TO UPDATE RATES");
            } else Log.d(TAG, "NEED TO UPDATE RATES");
        }
        forceDownload = false;
        // The calls are asynchronous, so doInBackground returns right after enqueuing them and the
        // callbacks clear this flag later.
        synchronizing = true;
        for (String classID : classIDs) {
            downloadRates(classID);
        }
        return null;
    }

    private void rateSyncSuccess(){
        EventBus.getDefault().post(new RateSyncSuccessEvent());
    }

    private void rateSyncFailed(String reason){
        EventBus.getDefault().post(new RateSyncFailedEvent());
    }

    private void rateUpToDate(){
        EventBus.getDefault().post(new RateUpToDateEvent());
    }

    private void downloadRates(final String classID) {
        try {
            Retrofit instance = DynamicAPIV3RetrofitInstance.getRetrofitInstance(context, ScalarsConverterFactory.create());
            CrimeInterface rateService = instance.create(CrimeInterface.class);
            Call<String> call = rateService.getRates(classID);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Retrofit leaves the body null for unsuccessful HTTP responses, so those are
                    // reported as a failure.
                    if(response.body() != null) {
                        try {
                            String path = CrimeConstants.getSandBoxPath(context) + "RatesNew";
                            File dir = new File(path);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            // The file is named after the class ID and replaced on each download;
                            // try-with-resources closes it before the sync time is saved.
                            try (FileWriter fileWriter = new FileWriter(path + "/" + classID + "_RatesNew.json")) {
                                fileWriter.write(response.body());
                            }
                            // The time is saved only after the file is written, so a failed write
                            // keeps the old time and the next run tries again.
                            saveSyncTime();
                            rateSyncSuccess();
                        } catch (IOException e) {
                            e.printStackTrace();
                            rateSyncFailed(e.getMessage());
                        }
                    } else {
                        rateSyncFailed("Null response");
                    }
                    synchronizing = false;
                }
    
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("Exception", String.valueOf(t.getMessage()));
                    rateSyncFailed(t.getMessage());
                    synchronizing = false;
                }
            });
        } catch (Exception e) {
            // Failures while building the Retrofit instance or the call are reported the same way
            // as failures inside the callbacks.
            Log.e("Exception", String.valueOf(e.getMessage()));
            rateSyncFailed(e.getMessage());
            synchronizing = false;
        }
    }

    /**
     * Stored in DateUtil's remote long format so that doInBackground can parse it back for the
     * one-day comparison.
     */
    private void saveSyncTime() {
        SharedPreferences preferences = context.getSharedPreferences("crime_details", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putString("RatesSyncTime", DateUtil.getRemoteFormattedLongDateString(new Date()));
        prefEditor.apply();
    }

    static class RateSyncEvent {

    }

    public static class RateSyncSuccessEvent extends RateSyncEvent {
        RateSyncSuccessEvent() {
        }
    }

    public static class RateSyncFailedEvent extends RateSyncEvent {
        RateSyncFailedEvent() {
        }
    }

    static class RateUpToDateEvent extends RateSyncEvent {

    }

}
