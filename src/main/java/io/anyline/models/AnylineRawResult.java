package io.anyline.models;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The identifier to value pairs of a worker result, in the order the worker gave them.
 */
public class AnylineRawResult {

    /**
     * Unmodifiable copy that keeps the worker's order, so later changes to the caller's map do not
     * show here. A null map throws NullPointerException.
     */
    private final Map<String, String> results;

    public AnylineRawResult(Map<String, String> results) {
        this.results = Collections.unmodifiableMap(new LinkedHashMap<>(results));
    }

    /**
     * @return the value of the identifier, or null if the result has none
     */
    public String getResult(String identifier) {
        return results.get(identifier);
    }

    /**
     * A read-only view in the order the worker gave the identifiers.
     */
    public Iterable<String> getIdentifiers() {
        return results.keySet();
    }
}
