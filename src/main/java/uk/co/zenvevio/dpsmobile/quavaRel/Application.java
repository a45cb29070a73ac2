/*
 * Runs a console walk-through of the rate code: it builds a matter, asks InvestigationClass for
 * attendance rates through the in-memory RatesDataSourceImpl, and reports the outcome. It then
 * prints travel-from totals and advice/assistance time worked out from fixed clock strings.
 */
package uk.co.zenvevio.dpsmobile.quavaRel;

import uk.co.zenvevio.dpsmobile.quavaRel.core.Matter;
import uk.co.zenvevio.dpsmobile.quavaRel.core.TimeDTO;
import uk.co.zenvevio.dpsmobile.quavaRel.crime.AttendanceRates;
import uk.co.zenvevio.dpsmobile.quavaRel.crime.ClassTypeDef;
import uk.co.zenvevio.dpsmobile.quavaRel.crime.CrimeTimeTypeDef;
import uk.co.zenvevio.dpsmobile.quavaRel.crime.InvestigationClass;
import uk.co.zenvevio.dpsmobile.quavaRel.crime.PoliceStationTotals;

public class Application {

	public static void main(String[] args) {
		
		System.out.println("Application Started");
		
		Matter matter = new Matter(); 
		matter.setAppID(3);
		// A nonzero file ID makes CaseClass read the date from the UFN, so 100912 becomes
		// 10/09/12, that is 10 September 2012.
		matter.setFileID(30379);
		matter.setBranchID(1);
		matter.setUFN("100912/001");
		
		InvestigationClass ic = new InvestigationClass();
		AttendanceRates attendRates = ic.getAttendanceRates(matter, ClassTypeDef.INVESTIGATIONCLASSID, 2, null, false, false, false, "D", new RatesDataSourceImpl());
	
		// CaseClass sets the code to 1 when a rate entry was found and to -1 otherwise, so a
		// positive value is the success case.
		if(attendRates.getErrorCode() > 0) {
			System.out.println("Rates Fetched Successfully");
			System.out.println(attendRates.toString());
		}
		else {
			System.out.println("Failed to fetch rates");
			System.out.println("Error Code: " + attendRates.getErrorCode());
		}
		
		PoliceStationTotals totals = ic.getPoliceStationSocUnSocTotals(CrimeTimeTypeDef.TravelFromTimeType, attendRates, "D", true, false
				, "12:00","16:30", "00:30", "00:40", "00:30");
		
		System.out.println("Travel from totals: "+totals);
		
		TimeDTO adviAssiHM = ic.calculateAdviAssiHrsMin("12:00","16:30", "00:30");
		System.out.println("Advice Assist: "+adviAssiHM.toString());
	
	}

}
