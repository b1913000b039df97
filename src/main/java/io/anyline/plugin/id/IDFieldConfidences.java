package io.anyline.plugin.id;

import android.content.Context;

import io.anyline.models.AnylineRawResult;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Base of the per-field confidences of an ID: each int field declared by a subclass is the
 * confidence (0-100, -1 unknown) of the result field of the same name.
 */
public abstract class IDFieldConfidences {

    /**
     * The engine reports the confidence of a field as "&lt;field&gt;Confidence".
     */
    static final String CONFIDENCE_SUFFIX = "Confidence";

    public IDFieldConfidences() {
    }

    public abstract JSONObject toJSONObject();

    /**
     * Sets each int field declared on the given class from the result's confidence of that
     * field; fields the result has no number for keep their value.
     */
    protected void setIDFieldConfidences(AnylineRawResult result, Class<?> fieldsClass) {
        for (Field field : confidenceFields(fieldsClass)) {
            // For example, a field "lastName" is read from "lastNameConfidence".
            String value = result.getResult(field.getName() + CONFIDENCE_SUFFIX);
            if (value == null) {
                continue;
            }
            try {
                // Only a whole number fits; "85.5" or "high" leaves the field as it was.
                field.setInt(this, Integer.parseInt(value.trim()));
            } catch (NumberFormatException | IllegalAccessException e) {
                // not a confidence; the field keeps its value
            }
        }
    }

    /**
     * Sets the int fields of the given confidences from a {field name: int} object, such as the
     * "...MinFieldConfidences" of an ID plugin config; other keys are ignored.
     */
    public static void initDictionaryStartVariableFromJsonObject(Context context, JSONObject json, IDFieldConfidences fieldConfidences) {
        // Only fields declared on the runtime class itself count; inherited int fields are left
        // alone.
        for (Field field : confidenceFields(fieldConfidences.getClass())) {
            if (!json.has(field.getName())) {
                continue;
            }
            try {
                // A value that is not a number keeps the field's current value; a fraction like
                // 80.7 is cut to 80.
                field.setInt(fieldConfidences, json.optInt(field.getName(), field.getInt(fieldConfidences)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static List<Field> confidenceFields(Class<?> fieldsClass) {
        List<Field> fields = new ArrayList<>();
        // getDeclaredFields sees only this class, not its superclasses.
        for (Field field : fieldsClass.getDeclaredFields()) {
            if (field.getType() == int.class && !Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                // Made accessible so private fields of subclasses can be read and set.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
