/*
 * Plain JUnit tests of quavaRel's police-station fee rules for investigation class 3. Before each
 * test, a rates file is written under a temporary folder as RatesNew/3_RatesNew.json, keyed by
 * effective date and attendance code. An inline RatesDataSource reads files relative to that
 * folder. The rates helper looks up rates for a matter whose UFN dates the case, and totals passes
 * those rates to the social/unsocial split. The worked times show how minutes fall into the social
 * band, 09:30 to 17:30, and how each band is priced per hour.
 */
package uk.co.zenvevio.dpsmobile.crime;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.zenvevio.dpsmobile.quavaRel.core.Matter;
import uk.co.zenvevio.dpsmobile.quavaRel.core.TimeDTO;
import uk.co.zenvevio.dpsmobile.quavaRel.crime.AttendanceRates;
import uk.co.zenvevio.dpsmobile.quavaRel.crime.InvestigationClass;
import uk.co.zenvevio.dpsmobile.quavaRel.crime.PoliceStationTotals;
import uk.co.zenvevio.dpsmobile.quavaRel.crime.RateChange;
import uk.co.zenvevio.dpsmobile.quavaRel.crime.RatesDataSource;

/**
 * The fee rules of quavaRel, called as CrimeAddFragment2 calls them (class 3, apId 2, London flag,
 * duty period, "D"/"O"), on a rates file in the sandbox read the way its RatesDataSourceImpl reads it.
 */
public class CrimeFeeTest {

    /**
     * A new folder for each test, so that deleting the rates file in one test leaves the others
     * alone.
     */
    @Rule public TemporaryFolder sandbox = new TemporaryFolder();

    private final InvestigationClass investigation = new InvestigationClass();
    private RatesDataSource source;

    /**
     * Builds one entry. Advice, travel and waiting each take a plain rate and a US rate, and the
     * tests price unsocial minutes at the US one. Travel to and travel from share one pair, and
     * mileage is fixed at 0.45.
     */
    private static String entry(String code, double advice, double adviceUs, double travel, double travelUs,
                                double wait, double waitUs) {
        return "{\"attendanceType\":\"" + code + "\",\"timeTypeWithRate\":{\"ADVICE\":\"" + advice + "\",\"ADVICEUS\":\"" + adviceUs
                + "\",\"ADVOCACY\":\"0\",\"LETIN\":\"0\",\"LETOUT\":\"4\",\"MILEAGERATE1\":\"0.45\",\"PREP/ATT\":\"0\",\"TELADVICE\":\"30\","
                + "\"TRAVELLING\":\"0\",\"TRAVELLINGFROM\":\"" + travel + "\",\"TRAVELLINGFROMUS\":\"" + travelUs + "\",\"TRAVELLINGTO\":\""
                + travel + "\",\"TRAVELLINGTOUS\":\"" + travelUs + "\",\"WAITING\":\"" + wait + "\",\"WAITINGUS\":\"" + waitUs + "\"}}";
    }

    @Before
    public void writeRatesFile() throws Exception {
        // Two dated sets: 01.04.2020 holds only the non-London duty entry, while 01.04.2021 adds
        // London, IDPS and own-solicitor codes. This makes the advice rate 50, 60, 66, 63 or 54
        // depending on date and flags.
        String rates = "{\"body\":{"
                + "\"01.04.2020\":[" + entry("IC2-Non-Lon-DS", 50, 75, 25, 40, 20, 30) + "],"
                + "\"01.04.2021\":[" + entry("IC2-Non-Lon-DS", 60, 90, 30, 45, 24, 36) + ","
                + entry("IC2-Lon-DS", 66, 99, 33, 50, 26, 40) + "," + entry("IC2-Non-Lon-DS-IDPS", 63, 94, 31, 47, 25, 38) + ","
                + entry("IC2-Non-Lon-OS", 54, 81, 27, 40, 21, 32) + "]}}";
        File dir = sandbox.newFolder("RatesNew");
        Files.write(new File(dir, "3_RatesNew.json").toPath(), rates.getBytes(StandardCharsets.UTF_8));
        // The trailing slash lets the requested file name be appended directly.
        final String sandboxPath = sandbox.getRoot().getAbsolutePath() + "/";
        source = new RatesDataSource() {
            @Override public String getContentOfFile(String fileName) {
                try {
                    return CrimeTimeUtil.textFileToString(new File(sandboxPath + fileName));
                } catch (Exception e) {
                    // A missing or unreadable file gives empty content, which the lookup turns
                    // into error -1, as the last rates test shows.
                    return "";
                }
            }
            // No rate-change percentages are supplied, so the prices checked are those written in
            // the file.
            @Override public RateChange[] getRateChangedPercentages() { return new RateChange[0]; }
        };
    }

    /**
     * The matter ids are fixed; only the UFN varies, and its first six digits give the case date
     * as ddMMyy.
     */
    private AttendanceRates rates(String ufn, boolean london, boolean dutyPeriod, String solicitorType) {
        Matter matter = new Matter();
        matter.setAppID(5);
        matter.setFileID(2001);
        matter.setBranchID(1);
        matter.setUFN(ufn);
        return investigation.getAttendanceRates(matter, 3, 2, null, false, london, dutyPeriod, solicitorType, source);
    }

    private PoliceStationTotals totals(String code, AttendanceRates rates, String sol, boolean weekend,
                                       String arrival, String departure, String waiting, String travelTo, String travelFrom) {
        // The duty flag is derived from the solicitor type, true only for "D".
        return investigation.getPoliceStationSocUnSocTotals(code, rates, sol, sol.equals("D"), weekend,
                arrival, departure, waiting, travelTo, travelFrom);
    }

    @Test
    public void dutySolicitorFeeSplitsSocialAndUnsocialMinutes() {
        // Case date 15.06.21 selects the 2021 set, non-London duty: advice 60/90, travel 30/45 and
        // waiting 24/36 per hour, social/unsocial.
        AttendanceRates rates = rates("150621/001", false, false, "D");
        // An error code of 1 marks a successful lookup, against -1 for a failure below.
        assertEquals(1, rates.getErrorCode());

        // Arrive 16:30, leave 18:30, 30 min waiting: advice 17:00-18:30 is 30 social + 60 unsocial minutes.
        PoliceStationTotals advice = totals("CR13", rates, "D", false, "16:30", "18:30", "00:30", "00:45", "00:20");
        // CR13 prices advice, which runs from 17:00 after the waiting, so 17:00 to 17:30 is social
        // and the rest is unsocial.
        assertEquals(30, advice.getSocMin());
        assertEquals(60, advice.getUnSocMin());
        // 30 minutes at 60/h is 30.00, and 60 minutes at 90/h is 90.00.
        assertEquals(30.0 + 90.0, advice.getSocVal() + advice.getUnSocVal(), 0.001);
        // Travel to 08:45-09:30 is all before the social band.
        PoliceStationTotals travelTo = totals("CR09", rates, "D", false, "09:30", "18:30", "00:30", "00:45", "00:20");
        assertEquals(0, travelTo.getSocMin());
        assertEquals(45, travelTo.getUnSocMin());
        // CR09 prices travel to: 45 unsocial minutes at 45/h is 33.75.
        assertEquals(33.75, travelTo.getUnSocVal(), 0.001);
        // Advice 08:30-19:00 keeps the 480 social minutes and puts the 150 outside them at the unsocial rate.
        PoliceStationTotals day = totals("CR13", rates, "D", false, "08:00", "19:00", "00:30", "00:00", "00:00");
        // Advice runs 630 minutes; 09:30 to 17:30 gives the 480 social ones.
        assertEquals(480, day.getSocMin());
        assertEquals(150, day.getUnSocMin());
        // Travel from 23:30 for an hour crosses midnight: 29 + 30 minutes plus the midnight minute, all unsocial.
        PoliceStationTotals night = totals("CR08", rates, "D", false, "20:00", "23:30", "00:00", "00:00", "01:00");
        assertEquals(60, night.getUnSocMin());
        // CR08 prices travel from: 60 minutes at the unsocial 45/h.
        assertEquals(45.0, night.getUnSocVal(), 0.001);
        // Advice time is departure - arrival - waiting, across midnight too; a break longer than the span is refused.
        TimeDTO adviceTime = investigation.calculateAdviAssiHrsMin("22:00", "01:30", "00:15");
        // 22:00 to 01:30 is 210 minutes; less 15 of waiting this leaves 195, or 3 h 15 min.
        assertEquals(3, adviceTime.getHrs());
        assertEquals(15, adviceTime.getMin());
        // A 20-minute span cannot hold 30 minutes of waiting.
        assertEquals(-1, investigation.calculateAdviAssiHrsMin("10:00", "10:20", "00:30").getErrorCode());
    }

    @Test
    public void ownSolicitorIsAllSocialAndWeekendDutyAllUnsocial() {
        AttendanceRates own = rates("150621/001", false, false, "O");
        // The own-solicitor code gives 54/h, and all 180 evening minutes count as social: 3 × 54 =
        // 162.00.
        assertEquals(54.0, own.getAdviAssi(), 0.001);
        PoliceStationTotals ownNight = totals("CR13", own, "O", false, "20:00", "23:00", "00:00", "00:00", "00:00");
        assertEquals(180, ownNight.getSocMin());
        assertEquals(0, ownNight.getUnSocMin());
        assertEquals(162.0, ownNight.getSocVal(), 0.001);

        AttendanceRates duty = rates("150621/001", false, false, "D");
        // CR12 prices the hour of waiting; at the weekend all 60 minutes fall at the unsocial
        // waiting rate of 36/h.
        PoliceStationTotals weekend = totals("CR12", duty, "D", true, "10:00", "12:00", "01:00", "00:00", "00:00");
        assertEquals(0, weekend.getSocMin());
        assertEquals(60, weekend.getUnSocMin());
        assertEquals(36.0, weekend.getUnSocVal(), 0.001);
    }

    @Test
    public void ratesFollowLondonFlagDutyPeriodAndCaseDate() {
        // London gives 66, non-London 60, and the duty period selects the IDPS code's 63.
        assertEquals(66.0, rates("150621/001", true, false, "D").getAdviAssi(), 0.001);
        assertEquals(60.0, rates("150621/001", false, false, "D").getAdviAssi(), 0.001);
        assertEquals(63.0, rates("150621/001", false, true, "D").getAdviAssi(), 0.001);
        // The latest rates dated strictly before the case date (UFN ddMMyy) apply.
        assertEquals(50.0, rates("010421/001", false, false, "D").getAdviAssi(), 0.001);
        // No entry for the code, or no rates file, gives error -1 and no rates.
        AttendanceRates missing = rates("150621/001", true, false, "O");
        assertEquals(-1, missing.getErrorCode());
        assertEquals(0.0, missing.getAdviAssi(), 0.001);
        // With the file gone, the source returns empty content.
        new File(sandbox.getRoot(), "RatesNew/3_RatesNew.json").delete();
        assertEquals(-1, rates("150621/001", false, false, "D").getErrorCode());
    }

    @Test
    public void mileageIsPerMileRateTimesMiles() {
        AttendanceRates rates = rates("150621/001", false, false, "D");
        assertEquals(0.45, rates.getPerMileRate(), 0.001);
        // 12 miles at 0.45 a mile gives 5.40.
        assertEquals(5.40, investigation.getMileageValue(rates.getPerMileRate(), 12), 0.001);
    }
}
