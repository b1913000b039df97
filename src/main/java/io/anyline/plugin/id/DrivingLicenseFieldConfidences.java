/*
 * Stores one integer confidence per driving license field and turns them into JSON. Each field
 * starts at -1, so a field that was never set stays -1. Filling from a scan result is handed to
 * the inherited setIDFieldConfidences together with the runtime class, and the setters let callers
 * overwrite single values. toJSONObject reads the same fields back by reflection, so the field
 * names are also the JSON keys.
 */
package io.anyline.plugin.id;

import io.anyline.models.AnylineRawResult;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confidences for each field of the driving license ID scanner plugin result.
 * Each field defaults to -1 until set from a scan result.
 *
 * @see DrivingLicenseIdentification
 */

@Deprecated
public class DrivingLicenseFieldConfidences extends IDFieldConfidences {

	protected int surname = -1;
	protected int givenNames = -1;
	protected int dateOfBirth = -1;
	protected int placeOfBirth = -1;
	protected int dateOfIssue = -1;
	protected int dateOfExpiry = -1;
	protected int authority = -1;
	protected int documentNumber = -1;
	protected int categories = -1;

	/**
	 * getClass() gives the runtime class, so an instance of a subclass passes its own class to the
	 * inherited routine rather than this one.
	 */
	protected void setDrivingLicenseFieldConfidences(AnylineRawResult result) {
		setIDFieldConfidences(result, getClass());
	}

	public int getAuthority() {
		return authority;
	}

	public int getCategories() {
		return categories;
	}

	public int getDateOfBirth() {
		return dateOfBirth;
	}

	public int getDateOfExpiry() {
		return dateOfExpiry;
	}

	public int getDateOfIssue() {
		return dateOfIssue;
	}

	public int getDocumentNumber() {
		return documentNumber;
	}

	public int getGivenNames() {
		return givenNames;
	}

	public int getPlaceOfBirth() {
		return placeOfBirth;
	}

	public int getSurname() {
		return surname;
	}

	public void setAuthority(int authority) {
		this.authority = authority;
	}

	public void setCategories(int categories) {
		this.categories = categories;
	}

	public void setDateOfBirth(int dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public void setDateOfExpiry(int dateOfExpiry) {
		this.dateOfExpiry = dateOfExpiry;
	}

	public void setDateOfIssue(int dateOfIssue) {
		this.dateOfIssue = dateOfIssue;
	}

	public void setDocumentNumber(int documentNumber) {
		this.documentNumber = documentNumber;
	}

	public void setGivenNames(int givenNames) {
		this.givenNames = givenNames;
	}

	public void setPlaceOfBirth(int placeOfBirth) {
		this.placeOfBirth = placeOfBirth;
	}

	public void setSurname(int surname) {
		this.surname = surname;
	}

	public JSONObject toJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// getDeclaredFields lists only the fields declared on the runtime class, not inherited
			// ones. Each name becomes a key and each boxed int its value; for example, an unset
			// surname gives "surname": -1.
			for (Field field : this.getClass().getDeclaredFields()) {
				jsonObject.put(field.getName(), field.get(this));
			}
		} catch (JSONException e) {
			// On either exception the loop stops, the trace is printed, and the keys added so far
			// are still returned.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
}
