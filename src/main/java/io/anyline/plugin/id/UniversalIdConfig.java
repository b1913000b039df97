/*
 * Builds a universal ID scan configuration from two parts: a map from layout-type strings to
 * allowed layout IDs, and per-document-type field confidence and scan-option items. The JSON
 * constructor fills both parts from one object, sending its "allowedLayouts" key to the layout map
 * and every other object-valued key to the confidence and scan-option maps.
 * allowedLayoutsToJsonObject and toStartVariableJSON turn these maps back into JSON.
 * setScanConfiguration writes to the same layout map the first of those reads.
 */
package io.anyline.plugin.id;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration class for scanning and extracting the content
 * of ID documents.
 */

public class UniversalIdConfig extends IdConfig<Map<String, UniversalIdFieldConfidences>, Map<String, UniversalIdFieldScanOptions>> {
    /**
     * Keyed by the string from UniversalIdLayoutType.getType(); a later put for the same key
     * replaces the earlier list.
     */
    private final Map<String, List<String>> allowedLayouts = new HashMap<>();


    public UniversalIdConfig() {
    }

    /**
     * Returns null rather than an empty object when no layouts are set, so callers must handle
     * null; otherwise each key maps to a JSON array holding its list in order.
     */
    protected JSONObject allowedLayoutsToJsonObject() {
        JSONObject allowedLayouts = new JSONObject();
        if(this.allowedLayouts.size() > 0) {
            for (String key : this.allowedLayouts.keySet()) {
                JSONArray jsonArray = new JSONArray();
                // Throws NullPointerException if a key maps to a null list; setScanConfiguration
                // rejects null, but the map returned by getAllowedLayouts can still be written to
                // directly.
                for (String layout : Objects.requireNonNull(this.allowedLayouts.get(key))) {
                    jsonArray.put(layout);
                }
                try {
                    allowedLayouts.putOpt(key, jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return allowedLayouts;
        } else {
            return null;
        }
    }

    /**
     * Only get the allowed layouts which are currently configured
     *
     * @return the configured map of allowed layouts
     */
    public Map<String, List<String>> getAllowedLayouts() {
        // Returns the field itself, not a copy, so changes made through it alter what
        // allowedLayoutsToJsonObject emits.
        return allowedLayouts;
    }

    /**
     * Get the allowed IDs of the layout type which are currently configured
     *
     * @param layoutType the layout type for which the allowed layouts should be return
     * @return the configured allowed Layouts for the passed layout type
     */
    public List<String> getAllowedLayoutsForLayoutType(UniversalIdLayoutType layoutType) {
        Preconditions.checkNotNull(layoutType);
        // Null when no list is stored for this layout type's string.
        return allowedLayouts.get(layoutType.getType());
    }

    /**
     * Set the layout types to be scanned
     *
     * @param layoutType     the layout type for which a configuration should be set
     * @param idsToBeScanned the layouts of this layout type that should be scanned
     */
    public void setScanConfiguration(UniversalIdLayoutType layoutType, List<String> idsToBeScanned) {
        Preconditions.checkNotNull(layoutType);
        Preconditions.checkNotNull(idsToBeScanned);
        // Stores the caller's list reference, so later changes to that list still show in this
        // configuration.
        this.allowedLayouts.put(layoutType.getType(), idsToBeScanned);
    }

    /**
     * Produces {documentType: {field: {...}}} for each document type in the confidence map; a type
     * lacking either item still gets an empty object.
     */
    protected JSONObject toStartVariableJSON() {
        JSONObject documentTypeJson = new JSONObject();
        for (String fieldName: this.idMinFieldConfidences.keySet()) {
            JSONObject fieldJson = new JSONObject();
            UniversalIdFieldConfidences confidenceItem = this.idMinFieldConfidences.get(fieldName);
            UniversalIdFieldScanOptions scanOptionItem = this.idFieldScanOptions.get(fieldName);
            if (confidenceItem != null && scanOptionItem != null) {
                // Only sub-fields known to the confidence item are written; a sub-field with
                // confidence -1 and DEFAULT scan option still appears, as an empty object.
                for (String subFieldName: confidenceItem.fieldNames) {
                    Integer confidence = confidenceItem.getConfidence(subFieldName);
                    IDFieldScanOptions.FieldScanOption scanOption = scanOptionItem.getFieldScanOption(subFieldName);
                    JSONObject subFieldJson = new JSONObject();
                    try {
                        // For example, confidence 60 with a DEFAULT scan option yields
                        // {"minConfidence":60}.
                        if (confidence != -1) {
                            subFieldJson.put("minConfidence", confidence);
                        }
                        if (scanOption != IDFieldScanOptions.FieldScanOption.DEFAULT) {
                            subFieldJson.put("scanOption", scanOption.fieldScanOption);
                        }
                        fieldJson.put(subFieldName, subFieldJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                documentTypeJson.put(fieldName, fieldJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return documentTypeJson;
    }

    /**
     * Each top-level key but "allowedLayouts" becomes a document type with its own confidence and
     * scan-option items, but only if its value is a JSON object; other values are skipped.
     */
    public UniversalIdConfig(JSONObject universalIdConfig) {
        // Both maps are replaced before parsing, so this instance holds only what the given JSON
        // supplies.
        this.idFieldScanOptions = new HashMap<>();
        this.idMinFieldConfidences = new HashMap<>();

        Iterator<String> keys = universalIdConfig.keys();
        while (keys.hasNext()) {
            String documentTypeKey = keys.next();
            // New items for each key; they are stored only if the value is a JSON object and the
            // key is not "allowedLayouts".
            UniversalIdFieldConfidences fieldConfidenceItem = new UniversalIdFieldConfidences();
            UniversalIdFieldScanOptions fieldScanOptionsItem = new UniversalIdFieldScanOptions();
            try {
                if (universalIdConfig.get(documentTypeKey) instanceof JSONObject) {
                    JSONObject documentTypeJson = (JSONObject) universalIdConfig.get(documentTypeKey);
                    Iterator<String> documentTypeJsonKeys = documentTypeJson.keys();

                    // The "allowedLayouts" key is read into the layout map only; it is no document
                    // type, so it gets no confidence and scan-option entries.
                    if (documentTypeKey.equals("allowedLayouts")) {
                        JSONObject allowedLayouts = (JSONObject) universalIdConfig.opt(documentTypeKey);
                        if(allowedLayouts != null) {
                            Iterator<String> allowedLayoutsKeys = allowedLayouts.keys();
                            while (allowedLayoutsKeys.hasNext()) {
                                String allowedLayoutsKey = allowedLayoutsKeys.next();
                                Object fieldJson = allowedLayouts.opt(allowedLayoutsKey);
                                // Entries that are not arrays are skipped; each element is stored
                                // as the string from optString.
                                if (fieldJson instanceof JSONArray) {
                                    JSONArray allowedLayout = allowedLayouts.optJSONArray(allowedLayoutsKey);
                                    ArrayList<String> array = new ArrayList<>();
                                    if(allowedLayout != null) {
                                        for (int i = 0; i < allowedLayout.length(); i++) {
                                            String value = allowedLayout.optString(i);
                                            array.add(value);
                                        }
                                        this.allowedLayouts.put(allowedLayoutsKey, array);
                                    }
                                }
                            }
                        }
                        // Skips the field parsing below, so "allowedLayouts" never enters the
                        // confidence or scan-option maps.
                        continue;
                    }

                    while (documentTypeJsonKeys.hasNext()) {
                        String fieldName = documentTypeJsonKeys.next();
                        // Field values that are not JSON objects are ignored; within a field only
                        // scanOption and minConfidence are read.
                        if (documentTypeJson.get(fieldName) instanceof JSONObject) {
                            JSONObject fieldJson = (JSONObject) documentTypeJson.get(fieldName);
                            Iterator<String> fieldKeys = fieldJson.keys();

                            while (fieldKeys.hasNext()) {
                                String fieldKey = fieldKeys.next();
                                if (fieldKey.equals("scanOption")) {
                                    // optInt gives 0 when the value can't be read as a number, and
                                    // fromInt turns that int into a FieldScanOption.
                                    int scanOptionValue = fieldJson.optInt("scanOption");
                                    fieldScanOptionsItem.addField(fieldName, IDFieldScanOptions.FieldScanOption.fromInt(scanOptionValue));
                                }

                                if (fieldKey.equals("minConfidence")) {
                                    int min_confidence = fieldJson.optInt("minConfidence");
                                    fieldConfidenceItem.addField(fieldName, min_confidence);
                                }
                            }
                        }
                    }
                    // Stored even when no field had either key, so every object-valued document
                    // type appears in both maps.
                    this.idMinFieldConfidences.put(documentTypeKey, fieldConfidenceItem);
                    this.idFieldScanOptions.put(documentTypeKey, fieldScanOptionsItem);
                }
            } catch (JSONException e) {
                // A JSONException only drops the current key, and its items are not stored;
                // parsing goes on with the next key.
                e.printStackTrace();
            }

        }
    }
}
