/*
 * Holds the text fields of a scanned German ID front, read from an AnylineRawResult by key and
 * convertible to JSON. Dates are not stored as objects: the two Date getters run the inherited
 * parseDateObject on the current date string at every call, so a change made through a setter
 * shows up in the next Date read. Scan confidences go to a separate holder filled from the same
 * result. Deprecated aliases read or write the same fields under older names.
 */
package io.anyline.plugin.id;

import io.anyline.models.AnylineRawResult;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * German ID front information class used in the result callback of the ID scanner plugin.
 *
 * An object of this class can be converted to JSON format with {@link #toJSONObject()}
 */

@Deprecated
public class GermanIdFrontIdentification extends ID {

	/**
	 * Created with the object and never reassigned, so getFieldConfidences never returns null, and
	 * an object built without a scan reports -1 for each field.
	 */
	private GermanIDFrontFieldConfidences fieldConfidences = new GermanIDFrontFieldConfidences();
	private String surname;
	private String givenNames;
	private String dateOfBirth;
	private String nationality;
	private String placeOfBirth;
	private String dateOfExpiry;
	private String documentNumber;
	private String cardAccessNumber;
	/**
	 * Full result text under the germanIdFrontString key; toString also returns it.
	 */
	private String germanIdFrontString;

	public String getCardAccessNumber() {
		return cardAccessNumber;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public Date getDateOfBirthObject() {
		// When no date string is set, as after the no-argument constructor, this returns null
		// without calling parseDateObject.
		if (dateOfBirth != null) {
			return parseDateObject(dateOfBirth);
		}
		return null;
	}

	public String getDateOfExpiry() {
		return dateOfExpiry;
	}

	/**
	 * Parses on demand in the same way as getDateOfBirthObject, so each call parses again and
	 * reflects the latest setDateOfExpiry.
	 */
	public Date getDateOfExpiryObject() {
		if (dateOfExpiry != null) {
			return parseDateObject(dateOfExpiry);
		}
		return null;
	}

	public String getDocumentNumber() {
		return documentNumber;
	}

	public String getGermanIdFrontString() {
		return germanIdFrontString;
	}

	public String getGivenNames() {
		return givenNames;
	}

	public String getNationality() {
		return nationality;
	}

	public String getPlaceOfBirth() {
		return placeOfBirth;
	}

	public String getSurname() {
		return surname;
	}

	public void setCardAccessNumber(String cardAccessNumber) {
		this.cardAccessNumber = cardAccessNumber;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public void setDateOfExpiry(String dateOfExpiry) {
		this.dateOfExpiry = dateOfExpiry;
	}

	public void setDocumentNumber(String documentNumber) {
		this.documentNumber = documentNumber;
	}

	public void setGermanIdFrontString(String germanIdFrontString) {
		this.germanIdFrontString = germanIdFrontString;
	}

	public void setGivenNames(String givenNames) {
		this.givenNames = givenNames;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public void setPlaceOfBirth(String placeOfBirth) {
		this.placeOfBirth = placeOfBirth;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	/**
	 * Get the field confidence information from the ID result.
	 *
	 * @see GermanIDFrontFieldConfidences
	 *
	 * @return The field confidence information for the current {@link GermanIdFrontIdentification} object.
	 */
	@Override
	public GermanIDFrontFieldConfidences getFieldConfidences() {
		return fieldConfidences;
	}

	/**
	 * Parse the German ID front scan result to a {@link GermanIdFrontIdentification} object.
	 *
	 * @param scanResult The scan result to be parsed to a {@link GermanIdFrontIdentification} object
	 */
	public GermanIdFrontIdentification(AnylineRawResult scanResult) {
		// Each key equals the field name, and toJSONObject writes the values back under the same
		// names.
		surname = scanResult.getResult("surname");
		givenNames = scanResult.getResult("givenNames");
		dateOfBirth = scanResult.getResult("dateOfBirth");
		nationality = scanResult.getResult("nationality");
		placeOfBirth = scanResult.getResult("placeOfBirth");
		dateOfExpiry = scanResult.getResult("dateOfExpiry");
		documentNumber = scanResult.getResult("documentNumber");
		cardAccessNumber = scanResult.getResult("cardAccessNumber");
		germanIdFrontString = scanResult.getResult("germanIdFrontString");
		// Confidences are set last, from the same raw result, through the holder's protected
		// method, which is reachable here because both classes share a package.
		fieldConfidences.setGermanIdFrontConfidences(scanResult);
	}

	/**
	 * Leaves every field null and every confidence at -1, so both Date getters return null until
	 * the matching string is set.
	 */
	public GermanIdFrontIdentification() {
	}

	@Override
	@Deprecated
	public String toString() {
		// Returns the raw result text rather than a composed summary; it is null if no scan result
		// was parsed and no setter was called.
		return germanIdFrontString;
	}

	public JSONObject toJSONObject() {
		// The Date entries are parsed at this moment from the current strings. org.json's put
		// drops a key whose value is null, so unset fields are left out rather than written as
		// null.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("surname", getSurname());
			jsonObject.put("givenNames", getGivenNames());
			jsonObject.put("dateOfBirth", getDateOfBirth());
			jsonObject.put("dateOfBirthObject", getDateOfBirthObject());
			jsonObject.put("nationality", getNationality());
			jsonObject.put("placeOfBirth", getPlaceOfBirth());
			jsonObject.put("dateOfExpiry", getDateOfExpiry());
			jsonObject.put("dateOfExpiryObject", getDateOfExpiryObject());
			jsonObject.put("cardAccessNumber", getCardAccessNumber());
			jsonObject.put("documentNumber", getDocumentNumber());
			jsonObject.put("germanIdFrontString", getGermanIdFrontString());
			if (fieldConfidences != null) {
				jsonObject.put("fieldConfidences", fieldConfidences.toJSONObject());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	@Deprecated
	public void setDayOfBirth(String dayOfBirth) {
		this.dateOfBirth = dayOfBirth;
	}

	@Deprecated
	public String getDayOfBirth() {
		return dateOfBirth;
	}

	/**
	 * Delegates to the on-demand parse, so this alias and getDateOfBirthObject always return the
	 * same date.
	 */
	@Deprecated
	public Date getDayOfBirthObject() {
		return getDateOfBirthObject();
	}

	@Deprecated
	public void setExpirationDate(String expirationDate) {
		dateOfExpiry = expirationDate;
	}

	@Deprecated
	public String getExpirationDate() {
		return dateOfExpiry;
	}

	@Deprecated
	public Date getExpirationDateObject() {
		return getDateOfExpiryObject();
	}

	@Deprecated
	public void setGivenName(String givenName) {
		this.givenNames = givenName;
	}

	@Deprecated
	public String getGivenName() {
		return givenNames;
	}

	/**
	 * setSurName and setSurname both write surname; only the spelling of the name differs.
	 */
	@Deprecated
	public void setSurName(String surname) {
		this.surname = surname;
	}

	@Deprecated
	public String getSurName() {
		return surname;
	}

}
