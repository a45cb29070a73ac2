package uk.co.zenvevio.dpsmobile.crime;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import uk.co.zenvevio.dpsmobile.data.contracts.MatterCodeContract;
import uk.co.zenvevio.dpsmobile.data.providers.MatterCodeProvider;

/**
 * Helpers for the crime time screens. Times of day are held as Dates on 1 Jan 1970 in UTC, so a
 * stored 0 reads back as "00:00" whatever the device's zone.
 */
public class CrimeTimeUtil {

    private static final String TIME_FORMAT = "HH:mm";

    private static SimpleDateFormat timeFormat() {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.UK);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    // A complete 24-hour time, e.g. "07:05" or "23:59"; partial text such as "07:" is not.
    public static boolean validateTimeInput(String time) {
        return time != null && time.matches("([01]\\d|2[0-3]):[0-5]\\d");
    }

    public static Date stringToDate(String time) {
        try {
            return timeFormat().parse(time);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static String getTimeFormatString(Date date) {
        if (date == null) {
            return "00:00";
        }
        return timeFormat().format(date);
    }

    public static double roundToTwoDecimals(double value) {
        return Math.round(value * 100) / 100.0;
    }

    public static String textFileToString(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // True when the synced matter codes include the crime code.
    public static boolean isCrimeMatter(Context context) {
        Cursor cursor = context.getContentResolver().query(MatterCodeProvider.CONTENT_URI,
                new String[]{MatterCodeContract.Column.CODE}, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            while (cursor.moveToNext()) {
                if (CrimeConstants.CRIME_MATTER_CODE.equalsIgnoreCase(cursor.getString(0))) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }
}
