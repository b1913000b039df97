package io.anyline.plugin.id;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Minimum confidences for the fields of one document type of the universal ID plugin.
 */
public class UniversalIdFieldConfidences {

    /**
     * The names of the fields set, in the order they were first added.
     */
    final List<String> fieldNames = new ArrayList<>();
    private final Map<String, Integer> confidences = new HashMap<>();

    public UniversalIdFieldConfidences() {
    }

    public void addField(String fieldName, int minConfidence) {
        // The name is listed only on its first add, so fieldNames has no duplicates; a repeated
        // add just replaces the confidence.
        if (!confidences.containsKey(fieldName)) {
            fieldNames.add(fieldName);
        }
        confidences.put(fieldName, minConfidence);
    }

    /**
     * @return the field's minimum confidence, -1 if not set
     */
    public Integer getConfidence(String fieldName) {
        Integer confidence = confidences.get(fieldName);
        // Unset fields read as -1, the same default MrzFieldConfidences uses.
        return confidence != null ? confidence : -1;
    }
}
