/*
 * Matches a newline optionally preceded by a carriage return.
 */
package uk.co.zenvevio.dpsmobile.quavaRel.util;

public final class RegexUtil {

	public static final String NewLineRegex = "\\r?\\n";
}
