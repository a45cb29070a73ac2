/*
 * Parses "HH:MM" strings into TimeDTO hours and minutes.
 */
package quavaRel.util;

import quavaRel.core.TimeDTO;

public final class DateTimeUtil {

    public static TimeDTO extractTimeFromHHMMString(String timeString) {
        String[] timeArray = timeString.split(":");
        // With no colon the result is null, which InvestigationClass reports as -5. Extra parts
        // are ignored, and the values are not range-checked.
        if (timeArray.length < 2)
            return null;
        int hrs = Integer.parseInt(timeArray[0]);
        int min = Integer.parseInt(timeArray[1]);
        TimeDTO time = new TimeDTO();
        time.setHrs(hrs);
        time.setMin(min);
        return time;
    }
}
