/*
 * Static helpers that turn date strings into display text. convertToNewFormat reads a UTC
 * timestamp with milliseconds and a trailing Z, and writes hours and minutes followed by
 * day/month/year. The other two read year-month-day and write it month first or day first. Each
 * returns null when the text cannot be parsed, except that a null input to convertToNewFormat
 * yields the current time.
 */
package uk.co.zenvevio.dpsmobile.v2.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateConverter {

    public static String convertToNewFormat(String originalDate){
        TimeZone tz = TimeZone.getTimeZone("UTC");
        String formattedDate = null;

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat format = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        // Only the parser is set to UTC; the output format uses the device's default zone, so
        // 14:30 UTC is shown as 15:30 on a device one hour ahead.
        f.setTimeZone(tz);
        Date date = null;
        try {
            date = f.parse(originalDate);
            formattedDate = format.format(date);
        } catch (ParseException e) {
            Log.e("DatePosted error : ", e.toString());
            return formattedDate;
        } catch (NullPointerException e){
            e.printStackTrace();
            return new SimpleDateFormat("HH:mm dd/MM/yyyy").format(Calendar.getInstance().getTime());
        }
        return formattedDate;
    }

    public static String convertToStandardDate(String createdDateTime){
        Date date = null;
        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd");
        String newDate = null;
        try {
            // parse reads from the start of the string and ignores what follows, so a full
            // timestamp with time text after the date still parses.
            date = oldFormat.parse(createdDateTime);
            SimpleDateFormat newFormat = new SimpleDateFormat("MM/dd/yyyy");
            Log.d("MLSDateFormatting :",newFormat.format(date));
            newDate = newFormat.format(date);
            System.out.println(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    public static String convertToStandardDateSystem(String createdDateTime){
        Date date = null;
        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd");
        String newDate = null;
        try {
            date = oldFormat.parse(createdDateTime);
            SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy");
            Log.d("MLSDateFormatting :",newFormat.format(date));
            newDate = newFormat.format(date);
            System.out.println(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }
}
