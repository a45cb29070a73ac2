/*
 * Four public time-type code strings, each made of CR followed by two digits.
 */
package quavaRel.crime;

public final class CrimeTimeTypeDef {
    public final static String TravelToTimeType = "CR09";
    public final static String TravelFromTimeType = "CR08";
    public final static String WaitTimeType = "CR12";
    public final static String AdviceAssistanceTimeType = "CR13";

}
