/*
 * Converts between Date values, strings in the app's display and server formats, and Unix time in
 * seconds. Formatting goes through Android's DateFormat, while parsing uses SimpleDateFormat with
 * the device's default time zone and locale.
 */
package uk.co.zenvevio.dpsmobile.helper;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    private static final String TAG = DateUtil.class.getSimpleName();

    /**
     * Local display uses a 12-hour clock with an am/pm marker; the remote long format uses a
     * 24-hour clock.
     */
    private static final String LOCAL_DATE_FORMAT = "dd/MM/yyyy hh:mm a";
    private static final String REMOTE_LONG_DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";
    private static final String REMOTE_SHORT_DATE_FORMAT = "dd/MM/yyyy";
    private static final String REMOTE_SHORT_DATE_FORMAT_DASH = "dd-MM-yyyy";
    private static final String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public static String getLocalFormattedDateString(Date d){
        // DateFormat.format is static, so the new instance only serves as a call target.
        DateFormat dateFormat = new DateFormat();
        return dateFormat.format(LOCAL_DATE_FORMAT,d).toString();
    }

    public static String getRemoteFormattedLongDateString(Date d){
        DateFormat dateFormat = new DateFormat();
        return dateFormat.format(REMOTE_LONG_DATE_FORMAT,d).toString();
    }

    public static String getRemoteFormattedShortDateString(Date d){
        DateFormat dateFormat = new DateFormat();
        return dateFormat.format(REMOTE_SHORT_DATE_FORMAT,d).toString();
    }

    public static String getDashedRemoteFormattedShortDateString(Date d){
        DateFormat dateFormat = new DateFormat();
        return dateFormat.format(REMOTE_SHORT_DATE_FORMAT_DASH,d).toString();
    }

    public static long getUnixTimeFromLocalFormattedDate(String dateString) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat(LOCAL_DATE_FORMAT);
        Date date = df.parse(dateString);
        long epoch = date.getTime();
        // Milliseconds are divided down to whole seconds, so 1,700,000,123,456 ms becomes
        // 1,700,000,123.
        return epoch/1000;
    }

    public static long getDateFromLocalFormattedDate(String dateString) throws ParseException {
        // Parses a dd/MM/yyyy date as midnight in the default zone and returns its Unix seconds.
        SimpleDateFormat df = new SimpleDateFormat(REMOTE_SHORT_DATE_FORMAT);
        Date date = df.parse(dateString);
        long epoch = date.getTime();
        return epoch/1000;
    }

    public static String getFormattedDateStringFromISOString(String dateString) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(ISO_DATE_FORMAT);
        Date date = sdf.parse(dateString);
        // The same formatter is reused: it parses with the ISO pattern, then switches to
        // dd/MM/yyyy for output. Text after the seconds, such as a fraction, is ignored by parse.
        sdf.applyPattern(REMOTE_SHORT_DATE_FORMAT);
        return sdf.format(date);
    }

    public static long getSystemUnixTime() {
        return System.currentTimeMillis()/1000;
    }

    public static Date getRemoteFormattedLongDate(String dateString) {
        Date dateParsed = null;
        SimpleDateFormat formatter = new SimpleDateFormat(REMOTE_LONG_DATE_FORMAT);
        try {
            // Returns null instead of throwing when the string doesn't match.
            dateParsed = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateParsed;
    }

}
