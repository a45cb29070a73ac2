/*
 * String constants naming rate types, such as travel, waiting, advice and mileage; every value
 * except PREP_ATT repeats its constant's name exactly.
 */
package uk.co.zenvevio.dpsmobile.quavaRel.crime;

public final class RateTypesDef {
	public static final String MILEAGERATE1 = "MILEAGERATE1";
	public static final String TRAVELLING = "TRAVELLING";
	public static final String TRAVELLINGTOUS = "TRAVELLINGTOUS";
	public static final String TRAVELLINGFROM = "TRAVELLINGFROM";
	public static final String TRAVELLINGFROMUS = "TRAVELLINGFROMUS";
	public static final String WAITING = "WAITING";
	public static final String WAITINGUS = "WAITINGUS";
	public static final String ADVOCACY = "ADVOCACY";
	public static final String TRAVELLINGTO = "TRAVELLINGTO";
	public static final String ADVICE = "ADVICE";
	public static final String ADVICEUS = "ADVICEUS";
	public static final String TELADVICE = "TELADVICE";
	/**
	 * The value holds a slash, which a Java identifier cannot contain, so it differs from its
	 * underscored constant name.
	 */
	public static final String PREP_ATT = "PREP/ATT";
	public static final String LETOUT = "LETOUT";
	public static final String LETIN = "LETIN";
	public static final String CALLSOUT = "CALLSOUT";
	public static final String CALLSIN = "CALLSIN";
	public static final String EMAILSOUT = "EMAILSOUT";
}
