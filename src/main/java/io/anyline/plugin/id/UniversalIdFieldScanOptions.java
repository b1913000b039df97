package io.anyline.plugin.id;

import java.util.HashMap;
import java.util.Map;

/**
 * Scan options for the fields of one document type of the universal ID plugin.
 */
public class UniversalIdFieldScanOptions {

    private final Map<String, IDFieldScanOptions.FieldScanOption> options = new HashMap<>();

    public UniversalIdFieldScanOptions() {
    }

    /**
     * A later add for the same name replaces the option; unlike the confidences, no name order is
     * kept.
     */
    public void addField(String fieldName, IDFieldScanOptions.FieldScanOption fieldScanOption) {
        options.put(fieldName, fieldScanOption);
    }

    /**
     * @return the field's scan option, DEFAULT if not set
     */
    public IDFieldScanOptions.FieldScanOption getFieldScanOption(String fieldName) {
        IDFieldScanOptions.FieldScanOption option = options.get(fieldName);
        // Storing a null option also makes the field read as DEFAULT.
        return option != null ? option : IDFieldScanOptions.FieldScanOption.DEFAULT;
    }
}
