/*
 * Builds a set of attendance rates from text files that a RatesDataSource serves, then scales them
 * by a dated percentage. The public getAttendanceRates creates an empty AttendanceRates and runs
 * the private file lookup, which fills it and returns a status code that is stored on the object.
 * Only when that code is positive does it take a date from the matter's UFN, find the percentage
 * change in force after that date, and return a new, rounded copy. The file lookup reads an index
 * file to choose a rate code valid now, then reads that code's rate file and maps each keyed line
 * onto a setter. The class keeps no state of its own between calls.
 */
package quavaRel.crime;

import quavaRel.core.Matter;
import quavaRel.util.DoubleUtil;
import quavaRel.util.StringUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

abstract class CaseClass {

    /**
     * Root of every path passed to the data source; the lookup adds a slash and, for investigation
     * class types, Invest/ followed by the work class ID.
     */
    public static final String RATES_FOLDER_NAME = "RatesNew";

    /**
     * Always returns an object. On failure it is the unscaled one, with a negative errorCode and
     * whatever fields the lookup set before it stopped.
     */
    public AttendanceRates getAttendanceRates(Matter matter, int classTypeID,
            int workClassID, String modeofTransport, boolean excessTravel,
            boolean caseIsDSCC, boolean allowAdviceAssDiff,
            String platinumRate, RatesDataSource dataSource) {
        // A null matter gives branch 0 here and today's date further down.
        int matterBranchId = 0;
        if (matter != null) {
            matterBranchId = matter.getBranchID();
        }

        AttendanceRates attendanceRates = new AttendanceRates();

        final int result = getAttendanceRates(matterBranchId, classTypeID,
                workClassID, modeofTransport, excessTravel, caseIsDSCC,
                allowAdviceAssDiff, platinumRate, attendanceRates, dataSource);
        // Stored before scaling because applyRateChangePercentage copies errorCode across into the
        // new object it builds.
        attendanceRates.setErrorCode(result);

        // If the lookup was successful then apply the rate change percentage
        // valid for the matter date
        if (result > 0) {

            Date dateTo = null;
            if (matter == null) {
                dateTo = new Date();
            } else if (matter.getFileID() == 0) {
                // A matter with file ID 0 also uses the current date.
                dateTo = new Date(); // Today (sysdate)
            } else {
                // Today stays the fallback when the UFN is null, shorter than six characters, or
                // fails to parse.
                dateTo = new Date(); // Today (sysdate)
                String ufn = matter.getUFN();
                if (ufn != null && ufn.length() >= 6) {
                    String ufnDate = ufn.substring(0, 6);
                    // The first six UFN characters are regrouped as two-digit year, month and day
                    // to fit the yy/MM/dd pattern. SimpleDateFormat places a two-digit year within
                    // 80 years before and 20 years after the present. Because it is lenient by
                    // default, an out-of-range month or day rolls over instead of failing.
                    ufnDate = ufnDate.substring(0, 2) + "/"
                            + ufnDate.substring(2, 4) + "/"
                            + ufnDate.substring(4, 6);
                    DateFormat df = new SimpleDateFormat("yy/MM/dd");
                    try {
                        dateTo = df.parse(ufnDate);
                    } catch (ParseException e) {
                        // On failure dateTo keeps the current date assigned above, so scaling
                        // still happens.
                        System.out.println("Failed to parse UFN date");
                    }
                }
            }
            // The work class ID is passed as the third argument, so no scaling happens when it
            // equals ASSCLSWORKCLASSID.
            final double rateChangePercentage = getRateChangePercentage(
                    dataSource, dateTo, workClassID);
            // The object filled by the lookup is replaced by a new scaled copy.
            attendanceRates = applyRateChangePercentage(attendanceRates,
                    rateChangePercentage);

        }

        return attendanceRates;
    }

    /**
     * @return the fixed mileage rates (pounds per mile)
     */
    public double[] getMileageRates() {
        // A new array is built on each call, so a caller may change it without affecting later
        // calls.
        return new double[] { 0.25, 0.45 };
    }

    /**
     * private method to get the rates for the attendance.
     * 
     * @return 1 on success, a negative error code otherwise
     */
    private int getAttendanceRates(int matterBranchID, int classTypeID,
            int workClassID, String modeofTransport, boolean excessTravel,
            boolean caseIsDSCC, boolean allowAdviceAssDiff,
            String platinumRate, AttendanceRates attendanceRates,
            RatesDataSource dataSource) {

        // Position in the rate file's lines for the while loop below.
        int fileCount = 0;

        // Despite its name this holds the folder prefix of the rate file; every branch below
        // assigns it.
        String phoneCallRateCode = "";
        // Stays empty unless an index line covers the current time; the check after the loop turns
        // that into -4.
        String tmpRatesCode = "";

        String tmpStr;
        DateFormat df;
        String concommolite;

        // This suffix goes on both file names: DSCC cases read the Lon.Rte files and the rest read
        // the Con.Rte files.
        if (caseIsDSCC) {
            concommolite = "Lon.Rte";
        } else {
            concommolite = "Con.Rte";
        }

        // For example, class 3 with work class 2 and a non-DSCC case asks for
        // RatesNew/Invest/2IdxCon.Rte; other class types ask for RatesNew/IdxCon.Rte.
        String ratesFolderName = RATES_FOLDER_NAME + "/";
        if (classTypeID == ClassTypeDef.INVESTIGATIONCLASSID
                || classTypeID == ClassTypeDef.INVPOSTCLASSID) {
            // Investigation or Investigation Post
            ratesFolderName += "Invest/" + Integer.toString(workClassID);
        }

        // *****************************************************************************
        // Read the Index File Contents
        // *****************************************************************************
        // Open the Index File

        String content = dataSource.getContentOfFile(ratesFolderName + "Idx"
                + concommolite);
        // -1: the index file is missing or empty.
        if (StringUtil.isEmpty(content)) {
            return -1;
        }

        // Split the text line by line using "\n" or "\r\n" as a delimiter
        String[] lines = content.split("\\r?\\n");

        // Index lines are checked in order and the first one whose period covers now is used. A
        // malformed line met before that aborts the whole lookup, even if a later line would have
        // matched.
        for (int currLine = 0; currLine < lines.length; currLine++) {
            // Its pattern matches the slashes inserted into the date digits below.
            df = new SimpleDateFormat("yyyy/MM/dd");
            Date rateDateFrom;
            Date rateDateTo;
            // The period is tested against the moment of the call, not against the matter date
            // used later for scaling.
            Date currDate = new Date();
            String line = lines[currLine];
            String[] parts = line.split("\\|");

            // Each line needs at least three '|' fields. A blank line in the middle of the file
            // splits into a single part and gives -2; String.split drops trailing blank lines.
            if (parts.length < 3) {
                return -2; // File input record structure error
            }

            // -3 when either date field, once trimmed, is not exactly eight characters long.
            if (parts[0].trim().length() != 8
                    || parts[1].trim().length() != 8) {
                return -3;
            }

            // ******************************************************************************
            // Read the attendance rate for a valid period - it might be
            // multiple entries
            // *****************************************************************************
            try {

                // Set Rate Date From
                tmpStr = parts[0].substring(0, 4) + "/"
                        + parts[0].substring(4, 6) + "/"
                        + parts[0].substring(6, 8);
                // The eight digits, read as year, month and day, become YYYY/MM/DD before parsing.
                rateDateFrom = df.parse(tmpStr);

                // Set Rate Date To
                tmpStr = parts[1].substring(0, 4) + "/"
                        + parts[1].substring(4, 6) + "/"
                        + parts[1].substring(6, 8);
                rateDateTo = df.parse(tmpStr);

                // A period whose start lies after now is skipped; from midnight of the start day
                // onward counts as inside.
                if (currDate.compareTo(rateDateFrom) < 0) {
                    // -- Current Sys Date is before Rate Date From
                    continue;
                }

                // The end date is exclusive: from its midnight onward the line is skipped, so
                // consecutive periods can share a boundary date without overlapping.
                if (currDate.compareTo(rateDateTo) >= 0) {
                    // -- Current Sys Date is on or after Rate Date To
                    continue;
                }

                // Only the third field is used; any further fields are ignored.
                tmpRatesCode = parts[2].trim();
            } catch (ParseException e) {
                // -3 also covers dates that fail to parse.
                return -3;
            }

            // Reached only on a matching line, because every skip above uses continue; so the
            // first match wins.
            break;
        }

        // ****************************************************************************
        // No valid rate code was found for the current date
        // ****************************************************************************
        if(tmpRatesCode.equals("")){
            // -4: no line covers the current time, or the matching line's code is blank after
            // trimming.
            return -4;
        }

        // Determine Phone Call Rate Code
        if ((classTypeID == ClassTypeDef.INVESTIGATIONCLASSID || classTypeID == ClassTypeDef.INVPOSTCLASSID)
                && workClassID == ClassTypeDef.ASSCLSWORKCLASSID) {
            // modeofTransport must be non-null on this path. "D" selects the D-prefixed rate file
            // and any other value the O-prefixed one.
            if (modeofTransport.equals("D")) {
                phoneCallRateCode = ratesFolderName + "D";
            } else {
                phoneCallRateCode = ratesFolderName + "O";
            }
        } else {
            // Other class types use the folder alone, so the rate file name is the folder, then
            // the code, then the suffix.
            phoneCallRateCode = ratesFolderName;
        }

        // For example, an investigation with work class 2, mode "D" and a non-DSCC case reads
        // RatesNew/Invest/2D followed by the code and Con.Rte.
        content = dataSource
                .getContentOfFile(phoneCallRateCode + tmpRatesCode
                        + concommolite);
        if (StringUtil.isEmpty(content)) {
            // -5: the rate file is missing or empty.
            return -5;
        }

        String[] rateLines = content.split("\\r?\\n");
        // Lines are applied in file order, so when two lines set the same field the later one
        // wins; TELADVICE and CALLSIN, for instance, both set callsInRate.
        while (fileCount < rateLines.length) {

            tmpStr = rateLines[fileCount];
            // The Java literal is a backslash followed by @@, so only lines that begin with those
            // three characters, untrimmed, are skipped as comments.
            if (tmpStr.startsWith("\\@@")) {
                // Comment line, skip reading the rest of this line
                fileCount++;
                continue;
            }

            String[] rateValues = rateLines[fileCount].split("\\|");
            // -6 when a line has no '|' value column, which includes a blank line in the middle. A
            // value that is not a number throws NumberFormatException from parseDouble instead of
            // returning a code.
            if (rateValues.length < 2) {
                return -6;
            }

            // Keys are trimmed and upper-cased, so letter case in the file does not matter. Keys
            // not listed here are skipped and leave their fields at 0.0.
            switch (rateValues[0].trim().toUpperCase()) {
                case "ATTENDANCE":
                    attendanceRates.setAttCLSRate(Double.parseDouble(rateValues[1].trim()));
                    break;
                // CONFERENCE and TIMESPENT feed the same field, so the later of the two in the
                // file wins.
                case "CONFERENCE":
                case "TIMESPENT":
                    attendanceRates.setConfRate(Double.parseDouble(rateValues[1].trim()));
                    break;
                case "WAITING":
                    attendanceRates.setWaitRate(Double.parseDouble(rateValues[1].trim()));
                    // The third column is read only for investigation class types with this work
                    // class and mode "D".
                    if ((classTypeID == ClassTypeDef.INVESTIGATIONCLASSID || classTypeID == ClassTypeDef.INVPOSTCLASSID)
                            && (workClassID == ClassTypeDef.ASSCLSWORKCLASSID)
                            && (rateValues.length >= 3)
                            && modeofTransport.equals("D")) {
                        attendanceRates.setUsWaitRate(Double.parseDouble(rateValues[2].trim()));
                    }
                    break;
                // The file key has to be spelled PREPERATION exactly as written here; its value
                // sets both prepRate and attRate.
                case "PREPERATION":
                    attendanceRates.setPrepRate(Double.parseDouble(rateValues[1].trim()));
                    attendanceRates.setAttRate(Double.parseDouble(rateValues[1].trim()));
                    break;
                case "ADVOCACY":
                    attendanceRates.setAdvRate(Double.parseDouble(rateValues[1].trim()));
                    break;
                case "ADVIASSI":
                    // allowAdviceAssDiff decides which key fills adviAssi: false takes ADVIASSI,
                    // true takes ADVIASSIEXTRA, and the other line is ignored.
                    if (!allowAdviceAssDiff) {
                        attendanceRates.setAdviAssi(Double.parseDouble(rateValues[1].trim()));
                        // Written as "D".equals, this test treats a null mode as not "D" instead
                        // of throwing.
                        if ((rateValues.length >= 3)
                                && "D".equals(modeofTransport)) {
                            attendanceRates.setUsAdviAssi(Double.parseDouble(rateValues[2].trim()));
                        }
                    }
                    break;
                case "ADVIASSIEXTRA":
                    if (allowAdviceAssDiff) {
                        attendanceRates.setAdviAssi(Double.parseDouble(rateValues[1].trim()));
                        if ((rateValues.length >= 3)
                                && modeofTransport.equals("D")) {

                            attendanceRates.setUsAdviAssi(Double.parseDouble(rateValues[2].trim()));
                        }
                    }
                    break;
                case "TRAVELLING":
                    attendanceRates.setTravelRate(Double.parseDouble(rateValues[1].trim()));
                    break;
                case "PERMILE":
                    attendanceRates.setPerMileRate(Double.parseDouble(rateValues[1].trim()));
                    break;
                case "TRAVELTO":
                    attendanceRates.setTravelToRate(Double.parseDouble(rateValues[1].trim()));
                    // The optional third column is read only for mode "D".
                    if ((rateValues.length >= 3)
                            && modeofTransport.equals("D")) {

                        attendanceRates.setUsTravelToRate(Double.parseDouble(rateValues[2].trim()));
                    }
                    break;
                case "TRAVELFROM":
                    attendanceRates.setTravelFromRate(Double.parseDouble(rateValues[1].trim()));
                    if ((rateValues.length >= 3)
                            && modeofTransport.equals("D")) {

                        attendanceRates.setUsTravelFromRate(Double.parseDouble(rateValues[2].trim()));
                    }
                    break;
                case "TELADVICE":
                    // Phone call rates apply only to investigations of this work class
                    if ((classTypeID == ClassTypeDef.INVESTIGATIONCLASSID || classTypeID == ClassTypeDef.INVPOSTCLASSID)
                            && workClassID == ClassTypeDef.ASSCLSWORKCLASSID) {

                        // A single TELADVICE value sets both directions; a later CALLSIN or
                        // CALLSOUT line overrides either one.
                        attendanceRates.setCallsInRate(Double.parseDouble(rateValues[1].trim()));
                        attendanceRates.setCallsOutRate(Double.parseDouble(rateValues[1].trim()));
                    }
                    break;
                case "CALLSIN":
                    attendanceRates.setCallsInRate(Double.parseDouble(rateValues[1].trim()));
                    break;
                case "CALLSOUT":
                    attendanceRates.setCallsOutRate(Double.parseDouble(rateValues[1].trim()));
                    break;
                case "LETIN":
                    attendanceRates.setLetterInRate(Double.parseDouble(rateValues[1].trim()));
                    break;
                case "LETOUT":
                    attendanceRates.setLetterOutRate(Double.parseDouble(rateValues[1].trim()));
                    break;
                case "CDATTENDANCE":
                    attendanceRates.setCdAttRate(Double.parseDouble(rateValues[1].trim()));
                    // This third-column read does not depend on the mode of transport.
                    if (rateValues.length >= 3) {
                        attendanceRates.setCdusAttRate(Double.parseDouble(rateValues[2].trim()));
                    }
                    break;
            }
            fileCount++;
        }

        // Fill in other variables
        attendanceRates.setEmailOutRate(attendanceRates.getLetterOutRate());

        // The caller scales the rates only on this positive result.
        return 1;
    }

    /**
     * Returns the factor of the latest rate change dated strictly before treatDate. It returns 1.0
     * when there are no changes or none that early. The percentage string is used directly as a
     * multiplier, so a stored 1.05 multiplies each scaled rate by 1.05 before rounding.
     */
    private double getRateChangePercentage(RatesDataSource dataSource,
            Date treatDate, int workClassID) {
        RateChange[] rateChanges = dataSource.getRateChangedPercentages();

        ArrayList<RateChange> list = new ArrayList<RateChange>(
                Arrays.asList(rateChanges));

        // Every rate change date string has to follow dd/MM/yyyy.
        final DateFormat df;
        df = new SimpleDateFormat("dd/MM/yyyy");

        if (list.size() == 0) {
            // With no rate changes at all, the rates are left unchanged.
            return 1.0d;
        }

        // Sort the list for determining the later date as later date may be
        // listed first
        Collections.sort(list, new Comparator<RateChange>() {
            @Override
            public int compare(RateChange r1, RateChange r2) {
                // Sorts the changes oldest first, so the loop below can keep overwriting with each
                // later qualifying change.
                try {
                    return df.parse(r1.getRateChangeDateStr()).compareTo(
                            df.parse(r2.getRateChangeDateStr()));
                } catch (ParseException e) {
                    System.out.println("Failed to parse rate change percentage");
                }
                return -1;
            }
        });

        double percentage = 1.0;
        if (workClassID != ClassTypeDef.ASSCLSWORKCLASSID) {
            // With the list in ascending order, the last change dated before treatDate is the one
            // kept; a change at exactly treatDate does not apply.
            for (int idx = 0; idx < list.size(); idx++) {
                final RateChange r = list.get(idx);
                try {
                    if (treatDate.compareTo(df.parse(r.getRateChangeDateStr())) > 0) {
                        percentage = Double.parseDouble(r.getPercentage());
                    }
                } catch (ParseException e) {
                    // An unparseable date skips that entry and keeps the factor found so far.
                    System.out.println("Failed to parse rate change date");
                }
            }
        }
        return percentage;
    }

    private AttendanceRates applyRateChangePercentage(
            AttendanceRates ratesBeforePercentage, double changePercentage) {
        // Builds a new object instead of changing the input. Each field is multiplied by p and
        // rounded with DoubleUtil.roundUpToTwoDPos, except perMileRate and excessTravel1, which
        // are copied as they are.
        final AttendanceRates r = ratesBeforePercentage;
        final double p = changePercentage;
        AttendanceRates ratesAfterPercentage = new AttendanceRates();
        ratesAfterPercentage.setErrorCode(r.getErrorCode());
        ratesAfterPercentage.setAttCLSRate(DoubleUtil
                .roundUpToTwoDPos(r.getAttCLSRate() * p));
        ratesAfterPercentage.setConfRate(DoubleUtil.roundUpToTwoDPos(r
                .getConfRate() * p));
        ratesAfterPercentage.setPrepRate(DoubleUtil.roundUpToTwoDPos(r
                .getPrepRate() * p));
        ratesAfterPercentage.setAdvRate(DoubleUtil.roundUpToTwoDPos(r
                .getAdvRate() * p));
        ratesAfterPercentage.setWaitRate(DoubleUtil.roundUpToTwoDPos(r
                .getWaitRate() * p));
        ratesAfterPercentage.setTravelRate(DoubleUtil.roundUpToTwoDPos(r
                .getTravelRate() * p));
        ratesAfterPercentage.setAttRate(DoubleUtil.roundUpToTwoDPos(r
                .getAttRate() * p));
        ratesAfterPercentage.setPerMileRate(r.getPerMileRate());
        ratesAfterPercentage.setUsWaitRate(DoubleUtil.roundUpToTwoDPos(r
                .getUsWaitRate() * p));
        ratesAfterPercentage.setTravelToRate(DoubleUtil.roundUpToTwoDPos(r
                .getTravelToRate() * p));
        ratesAfterPercentage.setTravelFromRate(DoubleUtil.roundUpToTwoDPos(r
                .getTravelFromRate() * p));
        ratesAfterPercentage.setAdviAssi(DoubleUtil.roundUpToTwoDPos(r
                .getAdviAssi() * p));
        ratesAfterPercentage.setUsAdviAssi(DoubleUtil.roundUpToTwoDPos(r
                .getUsAdviAssi() * p));
        ratesAfterPercentage.setUsTravelToRate(DoubleUtil.roundUpToTwoDPos(r
                .getUsTravelToRate() * p));
        ratesAfterPercentage.setUsTravelFromRate(DoubleUtil.roundUpToTwoDPos(r
                .getUsTravelFromRate() * p));
        ratesAfterPercentage.setCallsInRate(DoubleUtil.roundUpToTwoDPos(r
                .getCallsInRate() * p));
        ratesAfterPercentage.setCallsOutRate(DoubleUtil.roundUpToTwoDPos(r
                .getCallsOutRate() * p));
        ratesAfterPercentage.setLetterInRate(DoubleUtil.roundUpToTwoDPos(r
                .getLetterInRate() * p));
        ratesAfterPercentage.setLetterOutRate(DoubleUtil.roundUpToTwoDPos(r
                .getLetterOutRate() * p));
        ratesAfterPercentage.setCdAttRate(DoubleUtil.roundUpToTwoDPos(r
                .getCdAttRate() * p));
        ratesAfterPercentage.setCdusAttRate(DoubleUtil.roundUpToTwoDPos(r
                .getCdusAttRate() * p));
        ratesAfterPercentage.setEmailInRate(DoubleUtil.roundUpToTwoDPos(r
                .getEmailInRate() * p));
        ratesAfterPercentage.setEmailOutRate(DoubleUtil.roundUpToTwoDPos(r
                .getEmailOutRate() * p));
        ratesAfterPercentage.setExcessTravel1(r.getExcessTravel1());
        return ratesAfterPercentage;
    }

    /**
     * @param perMileRate
     *            is the rate per mile
     * @param mileage
     *            is the distance to travel
     * @return cost of travel
     */
    public double getMileageValue(double perMileRate, int mileage) {
        // A plain product with no rounding: a rate of 0.45 over 10 miles gives about 4.5, and a
        // negative mileage gives a negative value.
        return perMileRate * mileage;
    }
}
