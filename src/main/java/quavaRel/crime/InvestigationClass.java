package quavaRel.crime;

import quavaRel.core.TimeDTO;
import quavaRel.util.DateTimeUtil;

/**
 * Splits police-station periods into social and unsocial minutes and prices each part at its own
 * rate.
 */
public class InvestigationClass extends CaseClass {

	/**
	 * Parses the HH:MM times and picks the period for rateCode. Times that fail to parse become
	 * null. The returned rates are the pair used for the chosen period.
	 */
	public PoliceStationTotals getPoliceStationSocUnSocTotals(String rateCode,
			AttendanceRates attendanceRates, String solType, boolean isWeekendDay,
			boolean isHoliday, String attendanceTime, String returnTime,
			String waitTime, String travelToTime, String travelFromTime) {
		PoliceStationTotals result = new PoliceStationTotals();
		// calculate soc unsoc hours and minutes and value
		TimeDTO attTime = DateTimeUtil.extractTimeFromHHMMString(attendanceTime);
		TimeDTO retTime = DateTimeUtil.extractTimeFromHHMMString(returnTime);
		TimeDTO waitTimeDTO = DateTimeUtil.extractTimeFromHHMMString(waitTime);
		TimeDTO travToTime = DateTimeUtil.extractTimeFromHHMMString(travelToTime);
		TimeDTO travFromTime = DateTimeUtil
				.extractTimeFromHHMMString(travelFromTime);
		// Error code -5 is set when any of the five times failed to parse.
		if (attTime != null && retTime != null && waitTimeDTO != null
				&& travToTime != null && travFromTime != null) {
			// An unlisted rate code returns a fresh totals object with zero minutes, zero values
			// and error code 0.
			switch(rateCode) {
			case "CR12":
				// Waiting time
				result = this.calculatePSSocialUnSocialTime(isWeekendDay,
						isHoliday, attTime, attTime.add(waitTimeDTO),
						attendanceRates.getWaitRate(), attendanceRates.getUsWaitRate());
				// The calculation leaves rates unset, so the pair it used is copied onto its
				// result here.
				result.setSocRate(attendanceRates.getWaitRate());
				result.setUnSocRate(attendanceRates.getUsWaitRate());
				break;
			// This period starts where waiting ends, at attendance plus wait, and runs to return.
			case "CR13":
				// Time spent
				result = this.calculatePSSocialUnSocialTime(isWeekendDay,
						isHoliday, attTime.add(waitTimeDTO), retTime,
						attendanceRates.getAdviAssi(), attendanceRates.getUsAdviAssi());
				result.setSocRate(attendanceRates.getAdviAssi());
				result.setUnSocRate(attendanceRates.getUsAdviAssi());
				break;
			// This period ends at attendance and starts the travel-to time earlier.
			case "CR09":
				// Travel to station
				result = this.calculatePSSocialUnSocialTime(isWeekendDay,
						isHoliday, attTime.subtract(travToTime), attTime,
						attendanceRates.getTravelToRate(),
						attendanceRates.getUsTravelToRate());
				result.setSocRate(attendanceRates.getTravelToRate());
				result.setUnSocRate(attendanceRates.getUsTravelToRate());
				break;
			// This period starts at return and runs on for the travel-from time.
			case "CR08":
				// Travel from station
				result = this.calculatePSSocialUnSocialTime(isWeekendDay,
						isHoliday, retTime, retTime.add(travFromTime),
						attendanceRates.getTravelFromRate(),
						attendanceRates.getUsTravelFromRate());
				result.setSocRate(attendanceRates.getTravelFromRate());
				result.setUnSocRate(attendanceRates.getUsTravelFromRate());
				break;
			}
		} else {
			result.setErrorCode(-5);
		}

		return result;
	}

	/**
	 * The social day is 09:30 to 17:30. The split into social and unsocial applies only when
	 * isWeekendDay and isHoliday are both false. Otherwise the whole period is unsocial.
	 */
	private PoliceStationTotals calculatePSSocialUnSocialTime(boolean isWeekendDay,
			boolean isHoliday,  TimeDTO attTime, TimeDTO retTime, double socRate,
			double unSocRate) {
		PoliceStationTotals result = new PoliceStationTotals();

		TimeDTO beginSocialDay = new TimeDTO(9, 30);
		TimeDTO endSocialDay = new TimeDTO(17, 30);
		int adjustUnSoc = 0;
		PoliceStationTotals waitTimeTotals = null;

		// period passes midnight: total up to 23:59 separately, then count on from 00:00
		if(attTime.compareTo(retTime) > 0) {
			// Ending at 23:59 drops the last minute before midnight, and adjustUnSoc adds it back.
			// For example, 23:00 to 01:00 counts 59 + 60 + 1 = 120 minutes.
			TimeDTO firstMidnight = new TimeDTO(23, 59);
			// This call does not split again, since its start does not sort after 23:59.
			waitTimeTotals = this.calculatePSSocialUnSocialTime(isWeekendDay,
					isHoliday, attTime, firstMidnight,
					socRate, unSocRate);
			attTime = new TimeDTO(0, 0);
			adjustUnSoc = 1;
		}

		if(!isHoliday && !isWeekendDay) {
			// split the period into social and unsocial minutes
			if(attTime.compareTo(beginSocialDay) >= 0
					&& attTime.compareTo(endSocialDay) <= 0) {
				// attendance time in social day
				if(retTime.compareTo(endSocialDay) <= 0) {
					// return time in same social as attendance time
					TimeDTO workDayHrsMins = retTime.subtract(attTime);
					result.setSocMin(workDayHrsMins.getHrs() * 60 + workDayHrsMins.getMin());
				} else {
					// return time in unsocial time
					TimeDTO workDayHrsMins = endSocialDay.subtract(attTime);
					result.setSocMin(workDayHrsMins.getHrs() * 60 + workDayHrsMins.getMin());
					workDayHrsMins = retTime.subtract(endSocialDay);
					result.setUnSocMin(workDayHrsMins.getHrs() * 60 + workDayHrsMins.getMin());
				}
			} else if(attTime.compareTo(endSocialDay) > 0) {
				// attendance time in unsocial time
				TimeDTO workDayHrsMins = retTime.subtract(attTime);
				result.setUnSocMin(workDayHrsMins.getHrs() * 60 + workDayHrsMins.getMin());
			} else if(retTime.compareTo(beginSocialDay) >= 0
					&& retTime.compareTo(endSocialDay) <= 0) {
				// return time within social day
				TimeDTO workDayHrsMins = retTime.subtract(beginSocialDay);
				result.setSocMin(workDayHrsMins.getHrs() * 60 + workDayHrsMins.getMin());
				workDayHrsMins = beginSocialDay.subtract(attTime);
				result.setUnSocMin(workDayHrsMins.getHrs() * 60 + workDayHrsMins.getMin());
			} else if(retTime.compareTo(endSocialDay) > 0) {
				// return time in unsocial time, whole social day counted
				result.setSocMin(480);
				// 480 is 09:30 to 17:30. For example, 08:00 to 19:00 gives 480 social and 90 + 90
				// = 180 unsocial minutes.
				TimeDTO workDayHrsMins = (beginSocialDay.subtract(attTime))
						.add(retTime.subtract(endSocialDay));
				result.setUnSocMin(workDayHrsMins.getHrs() * 60 + workDayHrsMins.getMin());
			} else {
				// Reached when both times fall before 09:30, so all minutes are unsocial.
				TimeDTO workDayHrsMins = retTime.subtract(attTime);
				result.setUnSocMin(workDayHrsMins.getHrs() * 60 + workDayHrsMins.getMin());
			}
		} else {
			TimeDTO workDayHrsMins = retTime.subtract(attTime);
			result.setUnSocMin(workDayHrsMins.getHrs() * 60 + workDayHrsMins.getMin());
		}

		// The restored midnight minute falls outside the social day, so it is unsocial on any day.
		result.setUnSocMin(result.getUnSocMin() + adjustUnSoc);

		// Value is minutes / 60 times rate, unrounded. For example, 90 minutes at 50.0 gives 75.0.
		Double socVal = (result.getSocMin() / 60.0) * socRate;
		Double unSocVal = (result.getUnSocMin() / 60.0) * unSocRate;
		// The pre-midnight part was priced in its own call, so only its values are added here.
		if(waitTimeTotals != null) {
			socVal += waitTimeTotals.getSocVal();
			unSocVal += waitTimeTotals.getUnSocVal();
		}

		result.setSocVal(socVal);
		result.setUnSocVal(unSocVal);

		// Minutes are merged after pricing so the pre-midnight minutes are not charged twice.
		if(waitTimeTotals != null) {
			result.setSocMin(result.getSocMin() + waitTimeTotals.getSocMin());
			result.setUnSocMin(result.getUnSocMin() + waitTimeTotals.getUnSocMin());
		}

		return result;
	}

	/**
	 * Computes return minus attendance minus deduction. A return earlier than attendance counts as
	 * the next day, so 22:15 to 01:05 less 00:20 gives 2:30. Error code is 1 on success and -1
	 * when the result would be negative.
	 */
	public TimeDTO calculateAdviAssiHrsMin(String attendanceTimeStr,
			String returnTimeStr, String deductMinsStr) {
		TimeDTO attendanceTime = DateTimeUtil.extractTimeFromHHMMString(attendanceTimeStr);
		TimeDTO returnTime = DateTimeUtil.extractTimeFromHHMMString(returnTimeStr);
		TimeDTO deductMins = DateTimeUtil.extractTimeFromHHMMString(deductMinsStr);
		TimeDTO result = new TimeDTO();
		if (attendanceTime.compareTo(returnTime) > 0) {
			returnTime.setHrs(returnTime.getHrs() + 24);
		}

		int h = (returnTime.getHrs() - attendanceTime.getHrs())
				- deductMins.getHrs();
		int m = (returnTime.getMin() - attendanceTime.getMin())
				- deductMins.getMin();
		// Borrows an hour only while one is left. With h at 0, a negative m stays and gives error
		// -1.
		while(h > 0 && m < 0) {
			h -= 1;
			m += 60;
		}
		if(h < 0 || m < 0) {
			result.setHrs(0);
			result.setMin(0);
			result.setErrorCode(-1); // invalid return time
		} else {
			result.setHrs(h);
			result.setMin(m);
			result.setErrorCode(1);
		}

		return result;
	}
}
