/*
 * Holds one minimum confidence per MRZ field, each -1 until set, and writes them out by
 * reflection: toJSONObject puts every non-static int field declared in this class under the
 * field's own name.
 */
package io.anyline.plugin.id;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Minimum confidences for the fields of the MRZ scanner plugin result, -1 where not set.
 */
public class MrzFieldConfidences extends IDFieldConfidences {

	protected int documentType = -1;
	protected int issuingCountryCode = -1;
	protected int documentNumber = -1;
	protected int surname = -1;
	protected int givenNames = -1;
	protected int dateOfBirth = -1;
	protected int nationalityCountryCode = -1;
	protected int sex = -1;
	protected int dateOfExpiry = -1;
	protected int personalNumber = -1;

	public MrzFieldConfidences() {
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Only fields declared in this class are read, not inherited ones. Renaming a field
			// therefore renames its JSON key; for example, an unset sex gives "sex": -1.
			for (Field field : MrzFieldConfidences.class.getDeclaredFields()) {
				if (field.getType() == int.class && !Modifier.isStatic(field.getModifiers())) {
					jsonObject.put(field.getName(), field.getInt(this));
				}
			}
		} catch (JSONException | IllegalAccessException e) {
			// Reflection and JSON failures are turned into an unchecked exception, so callers need
			// no try block.
			throw new IllegalStateException(e);
		}
		return jsonObject;
	}
}
