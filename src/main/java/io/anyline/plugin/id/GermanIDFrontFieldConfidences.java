/*
 * Stores one integer confidence per German ID front field, each starting at -1 until it is set.
 * The identification class calls setGermanIdFrontConfidences with the scan result, which hands it
 * to the inherited setIDFieldConfidences along with the runtime class. Single values can also be
 * overwritten through the setters. toJSONObject reads the fields back by reflection, so each field
 * name is also its JSON key.
 */
package io.anyline.plugin.id;

import io.anyline.models.AnylineRawResult;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confidences for each field of the German ID front scanner plugin result.
 * Each field defaults to -1 until set from a scan result.
 *
 * @see GermanIdFrontIdentification
 */

@Deprecated
public class GermanIDFrontFieldConfidences extends IDFieldConfidences {

	protected int surname = -1;
	protected int givenNames = -1;
	protected int dateOfBirth = -1;
	protected int nationality = -1;
	protected int placeOfBirth = -1;
	protected int dateOfExpiry = -1;
	protected int documentNumber = -1;
	protected int cardAccessNumber = -1;

	/**
	 * getClass() yields the runtime class, so an instance of a subclass passes its own class
	 * rather than this one.
	 */
	protected void setGermanIdFrontConfidences(AnylineRawResult result) {
		setIDFieldConfidences(result, getClass());
	}

	public int getCardAccessNumber() {
		return cardAccessNumber;
	}

	public int getDateOfBirth() {
		return dateOfBirth;
	}

	public int getDateOfExpiry() {
		return dateOfExpiry;
	}

	public int getDocumentNumber() {
		return documentNumber;
	}

	public int getGivenNames() {
		return givenNames;
	}

	public int getNationality() {
		return nationality;
	}

	public int getPlaceOfBirth() {
		return placeOfBirth;
	}

	public int getSurname() {
		return surname;
	}

	public void setCardAccessNumber(int cardAccessNumber) {
		this.cardAccessNumber = cardAccessNumber;
	}

	public void setDateOfBirth(int dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public void setDateOfExpiry(int dateOfExpiry) {
		this.dateOfExpiry = dateOfExpiry;
	}

	public void setDocumentNumber(int documentNumber) {
		this.documentNumber = documentNumber;
	}

	public void setGivenNames(int givenNames) {
		this.givenNames = givenNames;
	}

	public void setNationality(int nationality) {
		this.nationality = nationality;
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
			// Only fields declared on the runtime class are listed. For an untouched instance of
			// this class, all eight keys map to -1; for example, "cardAccessNumber": -1.
			for (Field field : this.getClass().getDeclaredFields()) {
				jsonObject.put(field.getName(), field.get(this));
			}
		} catch (JSONException e) {
			// On either exception the loop stops early, and the partly filled object is still
			// returned.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
}
