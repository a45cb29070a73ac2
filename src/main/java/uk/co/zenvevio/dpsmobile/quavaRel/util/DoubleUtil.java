package uk.co.zenvevio.dpsmobile.quavaRel.util;

public final class DoubleUtil {

	//round double to 2dp
	public static double roundUpToTwoDPos(double number) {
		// Rounds to the nearest cent rather than always up, e.g. 1.234 gives 1.23.
		return ((double)Math.round(number * 100)) / 100;
	}
}
