/*
 * Holds one shared integer constant, COURTDUTY_FIELD, set to zero.
 */
package uk.co.zenvevio.dpsmobile.quavaRel.crime;

public final class CommonDefs {
		public static final int COURTDUTY_FIELD = 0;
		
}
