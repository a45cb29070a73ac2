package quavaRel.util;

public final class RegexUtil {
	
	/**
	 * Matches LF or CRLF line endings, for example with String.split.
	 */
	public static final String NewLineRegex = "\\r?\\n";

}
