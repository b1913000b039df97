package io.anyline.util;

/**
 * The version of the bundled SDK part.
 */
public class VersionUtil {

    /**
     * A fixed string, not read from the build.
     */
    private static final String ANYLINE_VERSION = "1.0";

    public static String getAnylineVersion() {
        return ANYLINE_VERSION;
    }
}
