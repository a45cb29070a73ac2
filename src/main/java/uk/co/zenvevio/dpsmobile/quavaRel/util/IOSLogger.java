/*
 * Passes a string to a natively implemented log method.
 */
package uk.co.zenvevio.dpsmobile.quavaRel.util;

public final class IOSLogger {

	public static native void log(String string);
}
