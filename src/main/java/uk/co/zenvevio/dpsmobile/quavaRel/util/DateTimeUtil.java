/*
 * Parses HH:MM text into a TimeDTO.
 */
package uk.co.zenvevio.dpsmobile.quavaRel.util;

import uk.co.zenvevio.dpsmobile.quavaRel.core.TimeDTO;

public final class DateTimeUtil {

	public static TimeDTO extractTimeFromHHMMString(String timeText) {
		String[] timeTextElements = timeText.split(":");
		// No colon gives null; extra parts are ignored and ranges unchecked, so "25:70" yields 25
		// hours and 70 minutes.
		if (timeTextElements.length < 2) return null;
		int hours = Integer.parseInt(timeTextElements[0]);
		int mins = Integer.parseInt(timeTextElements[1]);
		TimeDTO time = new TimeDTO();
		time.setHrs(hours);
		time.setMin(mins);
		return time;
	}
}
