/*
 * Splits a police-station time span into social minutes (09:30 to 17:30) and unsocial minutes and
 * prices each at its own hourly rate. The public entry parses HH:MM strings through DateTimeUtil,
 * builds the span its work code describes and passes it, with the matching AttendanceRates pair,
 * to a private splitter that calls itself for the part before midnight. A separate method returns
 * time worked less a break.
 */
package uk.co.zenvevio.dpsmobile.quavaRel.crime;

import uk.co.zenvevio.dpsmobile.quavaRel.core.TimeDTO;
import uk.co.zenvevio.dpsmobile.quavaRel.util.DateTimeUtil;

public class InvestigationClass extends CaseClass {
	
	public PoliceStationTotals getPoliceStationSocUnSocTotals(String workCode, AttendanceRates workCategoryRates, 
			String unSocActive, boolean unSocialActive, boolean allDaySocialTime, String startTime, String finishTime,
			String waitingActive, String travelingToActive, String travelingFromActive) {
		
		PoliceStationTotals pst = new PoliceStationTotals();

		TimeDTO timeTravelFrom, timeTravelTo, timeStartTimeDTO, timeFinishTimeDTO;
		timeStartTimeDTO = DateTimeUtil.extractTimeFromHHMMString(startTime);
		timeFinishTimeDTO = DateTimeUtil.extractTimeFromHHMMString(finishTime);
		TimeDTO timeWaiting = DateTimeUtil.extractTimeFromHHMMString(waitingActive);
		timeTravelTo = DateTimeUtil.extractTimeFromHHMMString(travelingToActive);
		timeTravelFrom = DateTimeUtil.extractTimeFromHHMMString(travelingFromActive);
		
		// Error -5 means no string contained a colon; if only some fail, this check passes and the
		// case below may receive nulls.
		if (timeStartTimeDTO == null && timeFinishTimeDTO == null && timeWaiting == null && timeTravelTo == null && timeTravelFrom == null) {
			pst.setErrorCode(-5);
			return pst;
		}
		
		// CR12 spans start to start plus waiting at wait rates, CR13 start plus waiting to finish
		// at AdviAssi rates, CR09 start minus travel-to up to start, CR08 finish to finish plus
		// travel-from. A null workCode throws NullPointerException here.
		switch(workCode) {
		case "CR12":
			TimeDTO finishTimeDTO = timeStartTimeDTO.add(timeWaiting);
			pst = calculatePSSocialUnSocialTime(unSocialActive, allDaySocialTime, timeStartTimeDTO, finishTimeDTO, 
					workCategoryRates.getWaitRate(), workCategoryRates.getUsWaitRate());
			pst.setSocRate(workCategoryRates.getWaitRate());
			pst.setUnSocRate(workCategoryRates.getUsWaitRate());
			break;
		case "CR13":
			TimeDTO startTimeDTO = timeStartTimeDTO.add(timeWaiting);
			pst = calculatePSSocialUnSocialTime(unSocialActive, allDaySocialTime, startTimeDTO, timeFinishTimeDTO, 
					workCategoryRates.getAdviAssi(), workCategoryRates.getUsAdviAssi());
			pst.setSocRate(workCategoryRates.getAdviAssi());
			pst.setUnSocRate(workCategoryRates.getUsAdviAssi());
			break;
		case "CR09":
			startTimeDTO = timeStartTimeDTO.subtract(timeTravelTo);
			finishTimeDTO = timeStartTimeDTO;
			pst = calculatePSSocialUnSocialTime(unSocialActive, allDaySocialTime, startTimeDTO, 
					finishTimeDTO, workCategoryRates.getTravelToRate(), workCategoryRates.getUsTravelToRate());
			pst.setSocRate(workCategoryRates.getTravelToRate());
			pst.setUnSocRate(workCategoryRates.getUsTravelToRate());
			break;
		case "CR08":
			startTimeDTO = timeFinishTimeDTO;
			finishTimeDTO = timeFinishTimeDTO.add(timeTravelFrom);
			pst = calculatePSSocialUnSocialTime(unSocialActive, allDaySocialTime, startTimeDTO, 
					finishTimeDTO, workCategoryRates.getTravelFromRate(), workCategoryRates.getUsTravelFromRate());
			pst.setSocRate(workCategoryRates.getTravelFromRate());
			pst.setUnSocRate(workCategoryRates.getUsTravelFromRate());
			break;
		}
		// An unmatched work code returns the initial totals: zero everywhere, error code 0.
		return pst;
	}

	/**
	 * Without unSocialActive everything is social; with both flags everything is unsocial;
	 * unSocialActive alone splits against the 09:30 to 17:30 window. Value is minutes / 60 × rate.
	 */
	private PoliceStationTotals calculatePSSocialUnSocialTime(boolean unSocialActive, boolean allDaySocialTime, 
			TimeDTO startTimeDTO, TimeDTO finishTimeDTO, double socRate, double usRate) {
		
		PoliceStationTotals pst = new PoliceStationTotals();
		
		TimeDTO socialTimeStart = new TimeDTO(9, 30);
		TimeDTO socialTimeFinish = new TimeDTO(17, 30);
		
		PoliceStationTotals pstBeforeMidnight = null;
		int carryOverMins = 0;
		
		//set carry over - set start and end as 0000-midnight
		int startTimeBeforeFinishTime = startTimeDTO.compareTo(finishTimeDTO);
		// Start after finish crosses midnight: the recursion prices start to 23:59 and this call
		// continues from 00:00, with carryOverMins restoring the minute between, e.g. 23:00 to
		// 01:00 gives 59 + 60 + 1 = 120 minutes.
		if (startTimeBeforeFinishTime > 0) {
			TimeDTO midnight = new TimeDTO(23, 59);
			pstBeforeMidnight = calculatePSSocialUnSocialTime(unSocialActive, allDaySocialTime, startTimeDTO, midnight,
					socRate, usRate);
			TimeDTO start = new TimeDTO(0, 0);
			startTimeDTO = start;
			carryOverMins = 1;
		}
		
		if (allDaySocialTime || !unSocialActive) {
			TimeDTO timeDiff = finishTimeDTO.subtract(startTimeDTO);
			if (unSocialActive) {
				pst.setUnSocMin((timeDiff.getHrs() * 60) + timeDiff.getMin());
			} else {
				pst.setSocMin((timeDiff.getHrs() * 60) + timeDiff.getMin());
			}
		} else if (unSocialActive) {
			int startTimeSocialSame = startTimeDTO.compareTo(socialTimeStart);
			// Forced to 0 unless start is past 09:30, so an early start never reaches the
			// after-17:30 branch.
			int startTimeBetweenTimes = startTimeSocialSame > 0 ? startTimeDTO.compareTo(socialTimeFinish) : 0;
			int finishTimeSocialSame = finishTimeDTO.compareTo(socialTimeFinish);
			int finishTimeBetweenTimes = finishTimeDTO.compareTo(socialTimeStart);
			int finishTimeAfterFinishTime = finishTimeDTO.compareTo(socialTimeFinish);
			
			//1st check - start and finish during social hrs
			if (startTimeSocialSame >= 0 && startTimeBetweenTimes <= 0) {
				// Start is inside the window; e.g. 16:00 to 19:00 gives 90 social and 90 unsocial
				// minutes.
				if (finishTimeSocialSame <= 0) {
					TimeDTO timeDiff = finishTimeDTO.subtract(startTimeDTO);
					pst.setSocMin((timeDiff.getHrs() * 60) + timeDiff.getMin());
				} else {
					TimeDTO timeDiff = socialTimeFinish.subtract(startTimeDTO);
					pst.setSocMin((timeDiff.getHrs() * 60) + timeDiff.getMin());
					timeDiff = finishTimeDTO.subtract(socialTimeFinish);
					pst.setUnSocMin((timeDiff.getHrs() * 60) + timeDiff.getMin());
				}
			} //2nd check - start after finish time
			else if (startTimeBetweenTimes > 0) {
				TimeDTO timeDiff = finishTimeDTO.subtract(startTimeDTO);
				pst.setUnSocMin((timeDiff.getHrs() * 60) + timeDiff.getMin());
			} //3rd check - finish during social hrs
			else if (finishTimeBetweenTimes >= 0 && finishTimeSocialSame <= 0) {
				// Start before 09:30, finish inside the window: 08:00 to 10:00 gives 30 social and
				// 90 unsocial minutes.
				TimeDTO timeDiff = finishTimeDTO.subtract(socialTimeStart);
				pst.setSocMin((timeDiff.getHrs() * 60) + timeDiff.getMin());
				timeDiff = socialTimeStart.subtract(startTimeDTO);
				pst.setUnSocMin((timeDiff.getHrs() * 60) + timeDiff.getMin());				
			} //4th check - finish after finish time
			else if (finishTimeAfterFinishTime > 0) {
				//social time default 8 hrs (9.30 - 5.30)
				pst.setSocMin(480);
				// Start before 09:30, finish after 17:30: 07:00 to 19:00 gives 480 social and 150
				// + 90 = 240 unsocial minutes.
				TimeDTO before9am = socialTimeStart.subtract(startTimeDTO);
				TimeDTO after5pm = finishTimeDTO.subtract(socialTimeFinish);
				TimeDTO unSocTotal = before9am.add(after5pm);
				pst.setUnSocMin((unSocTotal.getHrs() * 60) + unSocTotal.getMin());
			} else { //unknown register it as unsoc time
				// Reached only when both times fall before 09:30.
				TimeDTO timeDiff = finishTimeDTO.subtract(startTimeDTO);
				pst.setUnSocMin((timeDiff.getHrs() * 60) + timeDiff.getMin());
			}
		}
		if (unSocialActive) {
			pst.setUnSocMin(pst.getUnSocMin() + carryOverMins);
		} else {
			pst.setSocMin(pst.getSocMin() + carryOverMins);
		}
		
		//calculate values
		Double socVal = (pst.getSocMin() / 60.0) * socRate;
		// Priced before the before-midnight minutes are merged below, so that half is not charged
		// twice; its values are added already priced. E.g. 90 minutes at rate 20 give 30.0.
		Double unSocVal = (pst.getUnSocMin() / 60.0) * usRate;
		if (pstBeforeMidnight != null) {
			socVal += pstBeforeMidnight.getSocVal();
			unSocVal += pstBeforeMidnight.getUnSocVal();
		}
		pst.setSocVal(socVal);
		pst.setUnSocVal(unSocVal);
		
		//add together the carried over and other totals
		if (pstBeforeMidnight != null) {
			pst.setSocMin(pst.getSocMin() + pstBeforeMidnight.getSocMin());
			pst.setUnSocMin(pst.getUnSocMin() + pstBeforeMidnight.getUnSocMin());
		}
		return pst;
	}
	
	/**
	 * Gives error code 1 with the result, or 0:00 with -1 when the break exceeds the span. Each
	 * string must contain a colon, since a null parse result makes a method call below throw
	 * NullPointerException.
	 */
	public TimeDTO calculateAdviAssiHrsMin(String fromText, String toText, String breakText) {
		
		//for this one just need to get the hours and minutes
		//convert the text into hours and mins
		
		TimeDTO timeFromTime, timeToTime, timeBreakTime, finishTimeDTO = new TimeDTO();
		timeFromTime = DateTimeUtil.extractTimeFromHHMMString(fromText);
		timeToTime = DateTimeUtil.extractTimeFromHHMMString(toText);
		timeBreakTime = DateTimeUtil.extractTimeFromHHMMString(breakText);
		
		//calculate hours worked & take off break
		//get from/to time difference
		int totalHours = timeFromTime.compareTo(timeToTime);
		
		// An earlier to time means overnight, so 22:45 to 01:15 becomes 22:45 to 25:15.
		if (totalHours > 0) timeToTime.setHrs(timeToTime.getHrs() + 24);
			
		totalHours = timeToTime.getHrs() - timeFromTime.getHrs() - timeBreakTime.getHrs();
		int totalMins = timeToTime.getMin() - timeFromTime.getMin() - timeBreakTime.getMin();
		//take off break and carry over if negative
		while (totalHours > 0 && totalMins < 0) {
			// E.g. 22:45 to 25:15 less 00:30 gives 3 h and -60 min, borrowed into 2 h 0 min.
			totalHours--;
			totalMins += 60;
		}
		
		if (totalHours < 0 || totalMins < 0) { //overspill
			finishTimeDTO.setHrs(0);
			finishTimeDTO.setMin(0);
			finishTimeDTO.setErrorCode(-1);
		} else  {
			finishTimeDTO.setHrs(totalHours);
			finishTimeDTO.setMin(totalMins);
			finishTimeDTO.setErrorCode(1);
		}
		
		return finishTimeDTO;
	}
}
