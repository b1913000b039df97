package io.anyline.view;

import io.anyline.AnylineDebugListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Decides which scan info variables reach the debug listener, and hands them on.
 */
class DebugUtil {

    /**
     * The variables a debug listener gets; the frames themselves ("$image") are left out.
     */
    private static final Set<String> DEBUG_VARIABLES = new HashSet<>(Arrays.asList(
            "$brightness", "$resizeWidth", "$cropRect", "$square", "$textRect", "$contours",
            "$filteredSegConts", "$visualization", "$barcodeCoordinates"));

    private DebugUtil() {
    }

    /**
     * Only names in DEBUG_VARIABLES pass. The check is exact and case-sensitive, so "$image" or
     * any unlisted name never reaches the listener.
     */
    static boolean isVariableAllowedForDebugReporting(String name) {
        return DEBUG_VARIABLES.contains(name);
    }

    static void reportDebugVariableForListener(String name, Object value, AnylineDebugListener listener) {
        listener.onDebug(name, value);
    }
}
