/*
 * Names rate types as string constants whose values are exactly their identifiers, so stored or
 * compared strings must match them letter for letter.
 */
package quavaRel.crime;

public final class RateTypesDef {

    public static final String PERMILE = "PERMILE";
    public static final String CALLSOUT = "CALLSOUT";
    public static final String CALLSIN = "CALLSIN";
    /**
     * The value keeps this exact spelling, so any stored or compared string must use the same
     * letters to match.
     */
    public static final String PREPERATION = "PREPERATION";
    public static final String CONFERENCE = "CONFERENCE";
    public static final String ATTENDANCE = "ATTENDANCE";
    public static final String CDATTENDANCE = "CDATTENDANCE";
    public static final String LETOUT = "LETOUT";
    public static final String LETIN = "LETIN";
    public static final String TELADVICE = "TELADVICE";
    public static final String TRAVELFROM = "TRAVELFROM";
    public static final String WAITING = "WAITING";
    public static final String TIMESPENT = "TIMESPENT";
    public static final String ADVIASSI = "ADVIASSI";
    public static final String TRAVELTO = "TRAVELTO";
    public static final String TRAVELLING = "TRAVELLING";
    public static final String ADVOCACY = "ADVOCACY";
    public static final String ADVIASSIEXTRA = "ADVIASSIEXTRA";
}
