package io.anyline.util;

/**
 * Converts the numbers the worker reports, which may come as any Number or as text.
 */
public class NumUtil {

    public static Integer asInteger(Object value) {
        if (value instanceof Number) {
            // intValue truncates, e.g. 3.9 gives 3, and wraps longs out of int range.
            return ((Number) value).intValue();
        }
        // Text is parsed as a double first so "3.9" works too, giving 3; text that is not a number
        // throws NumberFormatException.
        return (int) Double.parseDouble(asText(value));
    }

    public static float asFloat(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        return Float.parseFloat(asText(value));
    }

    private static String asText(Object value) {
        if (value == null) {
            throw new NumberFormatException("null is not a number");
        }
        return value.toString().trim();
    }
}
