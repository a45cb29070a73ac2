/*
 * String codes for crime time types; Application passes the travel-from code when it requests
 * police station totals.
 */
package uk.co.zenvevio.dpsmobile.quavaRel.crime;

public final class CrimeTimeTypeDef {

	public static final String TravelFromTimeType = "CR08";
	public static final String TravelToTimeType = "CR09";
	public static final String WaitTimeType = "CR12";
	public static final String AdviceAssistanceTimeType = "CR13";	

}
