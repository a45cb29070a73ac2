/*
 * Serves rate content from string literals and logs each request. getContentOfFile answers two
 * fixed paths, and getRateChangedPercentages reports no rate changes.
 */
package uk.co.zenvevio.dpsmobile.quavaRel;

import uk.co.zenvevio.dpsmobile.quavaRel.crime.RateChange;
import uk.co.zenvevio.dpsmobile.quavaRel.crime.RatesDataSource;

class RatesDataSourceImpl implements RatesDataSource {

	
	@Override
	public String getContentOfFile(String filePath) {

		System.out.println("file path: "+filePath);
		
		if(filePath.equals("RatesNew/Invest/2IdxCon.Rte")) {
			System.out.println("Returning rates index file");
			return "20010101|20020331|000 \n20020401|20200331|001 \n20200401|20210331|002";
		}
		else if(filePath.equals("RatesNew/Invest/2D001Con.Rte")) {
			System.out.println("Returning rates file");
			return "\\@@ Desc.ORF|ORPC \nTRAVELTO|30.80|28.33 \nTRAVELFROM|28.80|28.33 \nWaiting|28.80|28.33 \nADVIASSI|56.20|55.28 \nADVIASSIEXTRA|65.00|80.00 \nAdvocacy|0|0 \nTimeSpent|0|0 \nPerMile|0.45|0.45 \nCALLSIN|3.85|4.13 \nCALLSIN|3.85|4.13 \nLETIN|0|0 \nLETOUT|0|0 \nTELADVICE|31.45|24.20 \n";
		}
		
		
		// Every other path returns null, so callers must handle a missing file.
		return null;
	}

	@Override
	public RateChange[] getRateChangedPercentages() {
		
		System.out.println("Fetching rate changes");
		// Returning an empty array rather than null lets callers loop without a null check.
		return new RateChange[0];
	} 

}
