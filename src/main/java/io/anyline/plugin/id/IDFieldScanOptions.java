package io.anyline.plugin.id;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the per-field scan options of an ID: each {@link FieldScanOption} field declared by a
 * subclass is the option for the result field of the same name.
 */
public class IDFieldScanOptions {

    /**
     * How a field is scanned; {@link #fieldScanOption} is the number the engine and the JSON
     * configs use for it.
     */
    public enum FieldScanOption {
        /**
         * The numbers are what the engine and configs use, so they must not change.
         */
        DEFAULT(0),
        MANDATORY(1),
        OPTIONAL(2);

        public final int fieldScanOption;

        FieldScanOption(int fieldScanOption) {
            this.fieldScanOption = fieldScanOption;
        }

        /**
         * @return the option with this number; DEFAULT for an unknown number
         */
        public static FieldScanOption fromInt(int fieldScanOption) {
            for (FieldScanOption option : values()) {
                if (option.fieldScanOption == fieldScanOption) {
                    return option;
                }
            }
            // Any unknown number, such as 5 or -1, falls back to DEFAULT rather than failing.
            return DEFAULT;
        }
    }

    public IDFieldScanOptions() {
    }

    /**
     * @return {field name: option number} for every option field of this object
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Field field : optionFields(getClass())) {
                // A null option is left out of the object, so the engine keeps its own choice for
                // that field.
                FieldScanOption option = (FieldScanOption) field.get(this);
                if (option != null) {
                    jsonObject.put(field.getName(), option.fieldScanOption);
                }
            }
        } catch (JSONException | IllegalAccessException e) {
            // Only fields of this class type are read, so neither error is expected here.
            throw new IllegalStateException(e);
        }
        return jsonObject;
    }

    /**
     * Sets the option fields of the given scan options from a {field name: option number} object,
     * such as the "...FieldScanOptions" of an ID plugin config; other keys are ignored.
     */
    public static void initDictionaryStartVariableFromJsonObject(Context context, JSONObject json, IDFieldScanOptions fieldScanOptions) {
        for (Field field : optionFields(fieldScanOptions.getClass())) {
            if (!json.has(field.getName())) {
                continue;
            }
            try {
                // A value that is not a number reads as 0 and so becomes DEFAULT; an unknown
                // number also becomes DEFAULT.
                field.set(fieldScanOptions, FieldScanOption.fromInt(json.optInt(field.getName())));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static List<Field> optionFields(Class<?> optionsClass) {
        List<Field> fields = new ArrayList<>();
        // Only fields declared on the given class are seen, not those of its superclasses.
        for (Field field : optionsClass.getDeclaredFields()) {
            if (field.getType() == FieldScanOption.class && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
