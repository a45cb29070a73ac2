package uk.co.zenvevio.dpsmobile.helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

/**
 * String helpers for query strings and display.
 */
public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * URL-encodes the text as UTF-8 for a query value. Null gives an empty value.
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Joins the parameters as "key=value&key2=value2", each part URL-encoded.
     */
    public static String toQueryString(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        return query.toString();
    }

    /**
     * Formats an upload speed given in KB per second, e.g. "512 KB/s" or "1.5 MB/s".
     */
    public static String formatUploadSpeed(float kbPerSecond) {
        if (kbPerSecond >= 1024) {
            return String.format(Locale.UK, "%.1f MB/s", kbPerSecond / 1024);
        }
        return String.format(Locale.UK, "%d KB/s", Math.round(kbPerSecond));
    }
}
