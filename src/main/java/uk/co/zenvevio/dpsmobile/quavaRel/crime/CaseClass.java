/*
 * Looks up attendance rates for a matter. The public getAttendanceRates works out a branch and an
 * application date. The private overload builds a rate code and fetches JSON through the
 * RatesDataSource, and getRateForDate picks the dated entry that applies. The chosen entry's
 * values are parsed into the caller's AttendanceRates, whose errorCode then holds the outcome.
 */
package uk.co.zenvevio.dpsmobile.quavaRel.crime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.quavaRel.core.Matter;
import uk.co.zenvevio.dpsmobile.quavaRel.util.StringUtil;

abstract class CaseClass {

	public static final String RATES_FOLDER_NAME = "RatesNew";
	public static final String RATES_JSON_FILE_NAME = RATES_FOLDER_NAME +".json";

	/**
	 * Always returns a new AttendanceRates; check its errorCode before using the rates, because a
	 * failed lookup leaves them at 0.0.
	 */
	public AttendanceRates getAttendanceRates(Matter matter, int classTypeId, int apId, String attCode, boolean exDay, boolean london, boolean idps, String wipId, RatesDataSource source)
	{ 
		Date CaseAppDate;
		int branchID;
		AttendanceRates attRates = new AttendanceRates();

		if(matter !=null) {
			branchID = matter.getBranchID();
		}else {
			branchID = 0;
		}
		
		
		// A null matter or a zero file ID skips the UFN and rates the case at the current date and
		// time.
		if ((matter== null) || (matter.getFileID() == 0)) 
		{
			CaseAppDate = new Date();
		}
		else
		{
			String appDate;
			// This default is kept when the UFN is null, shorter than six characters or
			// unparseable.
			CaseAppDate = new Date();
			
			appDate = matter.getUFN();
			
			// the UFN starts with the application date as ddMMyy
			if(appDate != null && appDate.length() >= 6) {
				appDate = appDate.substring(0,6);
				// For example, 100912/001 becomes 100912 and then 10/09/12. SimpleDateFormat is
				// lenient by default, so 310212 rolls over to 2 March 2012 rather than failing.
				appDate = appDate.substring(0,2)+"/"+appDate.substring(2,4)+"/"+appDate.substring(4,6);
				DateFormat dateFormatter = new SimpleDateFormat("dd/MM/yy");
				try {
					CaseAppDate = dateFormatter.parse(appDate);
				} catch (ParseException e) {
					// keep today's date
				}
			}
		}
		
		attRates.setErrorCode(getAttendanceRates(branchID, 
             										classTypeId,
             										apId,
             										attCode, 
             										exDay,
													london,
             										idps,
             										wipId,
             										attRates,
             										source,
             										CaseAppDate));
		
		return attRates;
	}
	
	/**
	 * A fixed pair, standard then non-standard, that does not depend on any rate file.
	 */
	public double[] getMileageRates() {
		
		double stdMileage = 0.25;
		double nonStdMileage = 0.45;
		
		return new double[] {stdMileage, nonStdMileage };
	}
	
	private int getAttendanceRates(int branchID, int classTypeId, int apId, String caseRef, boolean exDay, boolean london, boolean idps, String wipId, AttendanceRates attRates, RatesDataSource source, Date CaseAppDate)
	{
		String rateCode = "";
		String privateIdps = "";
		String fileName = "";
		String useLondon = "";
		

		// Class types 3 and 10 both read the investigation JSON file; other types request the bare
		// folder path.
		if ((classTypeId == 3) || (classTypeId == 10)) //investigation class or investigation Post conviction
		{
			useLondon = london ? "Lon" : "Non-Lon";
			
			if(apId == 2) {
				// privateIdps is set only for apId 2: wipId D gives DS, or DS-IDPS with idps; any
				// other wipId gives OS. wipId must be non-null here.
				privateIdps = wipId.equals("D") ? (idps ? "DS-IDPS" : "DS") : "OS";
			}
			
			fileName = "RatesNew/3_RatesNew.json";
			rateCode = "IC";
		}else {
			fileName = RATES_FOLDER_NAME+"/";
		}
		

		String contentOfFile = source.getContentOfFile(fileName);
		
		// Empty content ends the lookup with -1 and leaves every rate at 0.0.
		if(StringUtil.isEmpty(contentOfFile)){
			return -1;
		}
		
		// Code parts are joined with hyphens and empty parts are skipped. For example, class 3,
		// apId 2, london false, wipId D and idps false give IC2-Non-Lon-DS.
		rateCode = rateCode + apId;
		rateCode = !useLondon.isEmpty() ? rateCode + "-"+useLondon : rateCode;
		rateCode = !privateIdps.isEmpty() ? rateCode + "-" + privateIdps : rateCode;

		try {
			JSONObject ratesJson = new JSONObject(contentOfFile);
			// Expected shape: body maps dd.MM.yyyy dates to arrays of objects, each holding an
			// attendanceType and a timeTypeWithRate object of string rates.
			JSONObject body = ratesJson.getJSONObject("body");
			JSONObject attendanceObj = getRateForDate(body, CaseAppDate, rateCode);
			
			if(attendanceObj == null) {
				return -1;
			}
			
			// Only class type 3 copies rates; class type 10 can still return 1 with its rates left
			// at 0.0.
			if(classTypeId == 3)  //investigation
			{
				// org.json's getString throws JSONException for an absent key, so a missing key
				// jumps to the catch and skips the later keys and the email copy. A non-numeric
				// value throws NumberFormatException out of the method.
				if(attendanceObj.getString("ADVICE") != null) {
					attRates.setAdviAssi(Double.parseDouble(attendanceObj.getString("ADVICE").trim()));
				}
				if(attendanceObj.getString("ADVICEUS") != null) {
					attRates.setUsAdviAssi(Double.parseDouble(attendanceObj.getString("ADVICEUS").trim()));
				}
				if(attendanceObj.getString("ADVOCACY") != null) {
					attRates.setAdvRate(Double.parseDouble(attendanceObj.getString("ADVOCACY").trim()));
				}
				
				if(attendanceObj.getString("LETIN") != null) {
					attRates.setLetterInRate(Double.parseDouble(attendanceObj.getString("LETIN").trim()));
				}
				if(attendanceObj.getString("LETOUT") != null) {
					attRates.setLetterOutRate(Double.parseDouble(attendanceObj.getString("LETOUT").trim()));
				}
				//mileage rates
				if(attendanceObj.getString("MILEAGERATE1") != null) {
					attRates.setPerMileRate(Double.parseDouble(attendanceObj.getString("MILEAGERATE1").trim()));
				}
				
				if(attendanceObj.getString("PREP/ATT") != null) {
					attRates.setPrepRate(Double.parseDouble(attendanceObj.getString("PREP/ATT").trim()));
				}
				
	            if(apId == 2)
	            {
	            	if(attendanceObj.getString("TELADVICE") != null) {
						attRates.setCallsInRate(Double.parseDouble(attendanceObj.getString("TELADVICE").trim()));
						attRates.setCallsOutRate(Double.parseDouble(attendanceObj.getString("TELADVICE").trim()));
					}
	            }else {
	            	if(attendanceObj.getString("CALLSIN") != null) {
						attRates.setCallsInRate(Double.parseDouble(attendanceObj.getString("CALLSIN").trim()));
					}
					if(attendanceObj.getString("CALLSOUT") != null) {
						attRates.setCallsOutRate(Double.parseDouble(attendanceObj.getString("CALLSOUT").trim()));
					}
	            }
	            
				
				if(attendanceObj.getString("TRAVELLING") != null) {
					attRates.setTravelRate(Double.parseDouble(attendanceObj.getString("TRAVELLING").trim()));
				}
				if(attendanceObj.getString("TRAVELLINGFROM") != null) {
					attRates.setTravelFromRate(Double.parseDouble(attendanceObj.getString("TRAVELLINGFROM").trim()));
				}
				if(attendanceObj.getString("TRAVELLINGFROMUS") != null) {
					attRates.setUsTravelFromRate(Double.parseDouble(attendanceObj.getString("TRAVELLINGFROMUS").trim()));
				}
				if(attendanceObj.getString("TRAVELLINGTO") != null) {
					attRates.setTravelToRate(Double.parseDouble(attendanceObj.getString("TRAVELLINGTO").trim()));
				}
				if(attendanceObj.getString("TRAVELLINGTOUS") != null) {
					attRates.setUsTravelToRate(Double.parseDouble(attendanceObj.getString("TRAVELLINGTOUS").trim()));
				}
				if(attendanceObj.getString("WAITING") != null) {
					attRates.setWaitRate(Double.parseDouble(attendanceObj.getString("WAITING").trim()));
				}
				if(attendanceObj.getString("WAITINGUS") != null) {
					attRates.setUsWaitRate(Double.parseDouble(attendanceObj.getString("WAITINGUS").trim()));
				}
			}

			attRates.setEmailOutRate(attRates.getLetterOutRate()); //email out rate =letterOutRate
		
		} catch (JSONException e) {
			// rates read before the failure are kept
		}
		
		// Also reached after a JSONException, so 1 means an entry was found, not that every rate
		// was read.
		return 1;
	}
	
	/**
	 * Walks the date keys and keeps a matching entry only from dates strictly before caseAppDate
	 * and later than any date already taken. It returns the last entry kept, or null.
	 */
	private JSONObject getRateForDate(JSONObject body, Date caseAppDate, String rateCode) {
		JSONObject currentRate = null;  
	
		if(body != null) {
			Iterator<String> datesIter = body.keys();
			Date currentRateKey = null;
			DateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy");
			
			try {
				while (datesIter.hasNext()) {
					String rateKey = datesIter.next();
					JSONArray rateWithRateCodes = body.getJSONArray(rateKey);
					Date rateKeyDate = dateFormatter.parse(rateKey);
							
					// The comparison is strict, so a rate dated 01.04.2020 does not apply to a
					// case dated that same midnight. With keys 01.04.2020 and 01.10.2022, a case
					// on 15.05.2021 uses 01.04.2020.
					if(rateKeyDate.getTime() < caseAppDate.getTime()) {
						
						// Within one date, the last entry whose attendanceType matches, ignoring
						// case, wins.
						if(currentRateKey == null || currentRateKey.getTime() < rateKeyDate.getTime()) {
							for (int i=0; i < rateWithRateCodes.length(); i++) {
							
								JSONObject attendanceObj = rateWithRateCodes.getJSONObject(i);
								if(attendanceObj.getString("attendanceType").equalsIgnoreCase(rateCode)) {
									currentRate = rateWithRateCodes.getJSONObject(i).getJSONObject("timeTypeWithRate");
								}
							}
							currentRateKey = rateKeyDate;
						}
					}
				}
			} catch (ParseException | JSONException e) {
				// A bad date key or a JSON error stops the scan, and whatever match was found
				// before it is returned.
				e.printStackTrace();
			}
		}
		
		
		return currentRate;
	}
	
	 /**
	  * For example, 0.45 per mile over 20 miles gives 9.0.
	  */
	 public double getMileageValue(double rate, int totalMiles) {
	        return rate*totalMiles;
	 }
}
