package quavaRel.util;

public final class StringUtil {

    public static boolean isEmpty(String value) {
        // A string made only of whitespace is not empty here.
        return value == null || value.isEmpty();
    }

}
