/*
 * Single-letter codes: O for Own, D for Duty.
 */
package uk.co.zenvevio.dpsmobile.quavaRel.crime;

public final class SolTypeDef {
	public static final String Own = "O";
	public static final String Duty = "D";
}
