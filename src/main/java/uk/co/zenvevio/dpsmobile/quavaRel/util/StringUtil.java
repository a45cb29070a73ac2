package uk.co.zenvevio.dpsmobile.quavaRel.util;

public final class StringUtil {

	//Works for both empty strings and null strings
	public static boolean isEmpty(String string) {
		if (string == null) return true;
		// Whitespace-only strings count as non-empty.
		return string.isEmpty(); 
	}
}
