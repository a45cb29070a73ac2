package quavaRel.util;

public final class DoubleUtil {

	/**
	 * Rounds to the nearest hundredth: 1.236 becomes 123.6, then 124, then 1.24.
	 */
	public static double roundUpToTwoDPos(double value) {
		return  ((double) Math.round(value * 100d)) / 100d;
	}

}
