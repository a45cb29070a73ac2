/*
 * Shared string values for upload headers: a date, an entry type and a service version.
 */
package uk.co.zenvevio.dpsmobile.network;

public final class WebAPIV3Constants
{
    public static String UPLOAD_DATE = "Mon, 27 Jan 2014 22:41:55 GMT";
    public static String UPLOAD_TYPE = "file";
    public static String UPLOAD_VERSION = "2014-02-14";
}
