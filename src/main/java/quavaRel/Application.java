/*
 * Runs one sample rate lookup end to end: it fills a Matter, asks InvestigationClass for
 * attendance rates read through RatesDataSourceImpl, then feeds those rates and fixed "HH:mm"
 * times into the police station totals and advice/assistance time calculations, printing each
 * result.
 */
package quavaRel;

import quavaRel.core.Matter;
import quavaRel.core.TimeDTO;
import quavaRel.crime.AttendanceRates;
import quavaRel.crime.InvestigationClass;
import quavaRel.crime.PoliceStationTotals;
import quavaRel.crime.RatesDataSource;

public class Application {

	public static void main(String[] args) {
		System.out.println("Application Started");
		Matter m = new Matter();
		m.setAppID(3);
		m.setFileID(30379);
		m.setBranchID(1);
		m.setUFN("100912/001");
		InvestigationClass ic = new InvestigationClass();
		
		RatesDataSource rds = new RatesDataSourceImpl();

		// The rates object fetched here is passed into the totals call below, so this lookup must
		// run first.
		AttendanceRates atdenceRates = ic.getAttendanceRates(m, 3, 2, null, false, false, false, "D", rds);
		// A positive error code is what sends this run down the success branch.
		if(atdenceRates.getErrorCode() > 0){
			System.out.println("Rates Fetched Successfully");
			System.out.println(atdenceRates.toString());
		}else{
			System.out.println("Failed to fetch rates");
			System.out.println("Error Code: " + atdenceRates.getErrorCode());
		}
		PoliceStationTotals t = ic.getPoliceStationSocUnSocTotals("CR13", atdenceRates, "D", true, false, "08:00", "15:00", "00:00", "00:00", "00:00");
		System.out.println("AdviAssiTotals totals: " + t);
		TimeDTO timeDTO = ic.calculateAdviAssiHrsMin("08:00", "15:00", "00:00");
		System.out.println("Advice Assist: "+timeDTO.toString());
	}

}
