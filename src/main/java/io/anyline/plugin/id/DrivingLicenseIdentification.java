/*
 * Holds the text fields of a scanned driving license, filled from an AnylineRawResult and
 * convertible to JSON. The scan constructor reads each field by its key and parses three Date
 * objects from separate formatted keys through the inherited parseDateObject. It then passes the
 * same result to the confidence holder. The Date objects are set only there: the date string
 * setters leave them unchanged, so after setDateOfBirth the string and the Date can disagree.
 * Older accessor names remain as deprecated aliases that read or write the same fields.
 */
package io.anyline.plugin.id;

import io.anyline.models.AnylineRawResult;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Driving license ID information class used in the result callback of the ID scanner plugin.
 *
 * An object of this class can be converted to JSON format with {@link #toJSONObject()}
 */

@Deprecated
public class DrivingLicenseIdentification extends ID {

	/**
	 * Created with the object and never reassigned, so even an object built with the no-argument
	 * constructor returns confidences, all at -1.
	 */
	private DrivingLicenseFieldConfidences fieldConfidences = new DrivingLicenseFieldConfidences();

	private String surname;
	private String givenNames;
	private String dateOfBirth;
	private String documentNumber;
	private String dateOfExpiry;
	private String dateOfIssue;
	private String authority;
	private String placeOfBirth;
	private String categories;
	/**
	 * Whole result text as delivered under the drivingLicenseString key; toString returns it.
	 */
	private String drivingLicenseString;

	/**
	 * The date of birth for the object instance.
	 *
	 * @see DrivingLicenseIdentification#dateOfBirth
	 */
	private Date dateOfBirthObject;

	/**
	 * The date of expiry for object instance
	 *
	 * @see DrivingLicenseIdentification#dateOfExpiry
	 */
	private Date dateOfExpiryObject;

	/**
	 * The date of issue for object instance
	 *
	 * @see DrivingLicenseIdentification#dateOfIssue
	 */
	private Date dateOfIssueObject;

	public String getAuthority() {
		return authority;
	}

	public String getCategories() {
		return categories;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public Date getDateOfBirthObject() {
		return dateOfBirthObject;
	}

	public String getDateOfExpiry() {
		return dateOfExpiry;
	}

	public Date getDateOfExpiryObject() {
		return dateOfExpiryObject;
	}

	public String getDateOfIssue() {
		return dateOfIssue;
	}

	public Date getDateOfIssueObject() {
		return dateOfIssueObject;
	}

	public String getDocumentNumber() {
		return documentNumber;
	}

	public String getDrivingLicenseString() {
		return drivingLicenseString;
	}

	public String getGivenNames() {
		return givenNames;
	}

	public String getPlaceOfBirth() {
		return placeOfBirth;
	}

	public String getSurname() {
		return surname;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public void setDateOfExpiry(String dateOfExpiry) {
		this.dateOfExpiry = dateOfExpiry;
	}

	public void setDateOfIssue(String dateOfIssue) {
		this.dateOfIssue = dateOfIssue;
	}

	public void setDocumentNumber(String documentNumber) {
		this.documentNumber = documentNumber;
	}

	public void setDrivingLicenseString(String drivingLicenseString) {
		this.drivingLicenseString = drivingLicenseString;
	}

	public void setGivenNames(String givenNames) {
		this.givenNames = givenNames;
	}

	public void setPlaceOfBirth(String placeOfBirth) {
		this.placeOfBirth = placeOfBirth;
	}

	/**
	 * This setter and the deprecated setSurname both write surname; only the spelling of the name
	 * differs.
	 */
	public void setSurName(String surname) {
		this.surname = surname;
	}

	/**
	 * Get the field confidence information from the driving license id result.
	 *
	 * @see DrivingLicenseFieldConfidences
	 *
	 * @return The field confidence information for the current {@link DrivingLicenseIdentification} object.
	 */
	@Override
	public DrivingLicenseFieldConfidences getFieldConfidences() {
		return fieldConfidences;
	}

	/**
	 * Parse the driving license id scan result to a {@link DrivingLicenseIdentification} object.
	 *
	 * @param scanResult The scan result to be parsed to a {@link DrivingLicenseIdentification} object
	 */
	public DrivingLicenseIdentification(AnylineRawResult scanResult) {
		// Keys equal the field names, and toJSONObject reuses them, so a value read under
		// "surname" is written back under "surname".
		surname = scanResult.getResult("surname");
		givenNames = scanResult.getResult("givenNames");
		dateOfBirth = scanResult.getResult("dateOfBirth");
		documentNumber = scanResult.getResult("documentNumber");
		dateOfExpiry = scanResult.getResult("dateOfExpiry");
		dateOfIssue = scanResult.getResult("dateOfIssue");
		authority = scanResult.getResult("authority");
		placeOfBirth = scanResult.getResult("placeOfBirth");
		categories = scanResult.getResult("categories");
		drivingLicenseString = scanResult.getResult("drivingLicenseString");
		// The Date objects are parsed from the separate formatted keys, not from the date strings
		// read just above.
		dateOfBirthObject = parseDateObject(scanResult.getResult("formattedDateOfBirth"));
		dateOfExpiryObject = parseDateObject(scanResult.getResult("formattedDateOfExpiry"));
		dateOfIssueObject = parseDateObject(scanResult.getResult("formattedDateOfIssue"));
		// The whole raw result goes to the confidence holder, which passes it on to the inherited
		// setIDFieldConfidences.
		fieldConfidences.setDrivingLicenseFieldConfidences(scanResult);

	}

	/**
	 * Leaves every string and Date null and every confidence at -1; the setters fill the fields
	 * afterwards.
	 */
	public DrivingLicenseIdentification() {
	}

	@Override
	@Deprecated
	public String toString() {
		// Returns the raw result text rather than a summary of the fields; it is null for an
		// object built with the no-argument constructor.
		return drivingLicenseString;
	}

	public JSONObject toJSONObject() {
		// Writes the same keys the scan constructor reads, plus the three Date objects and the
		// nested confidences. org.json's put removes a key whose value is null, so unset fields
		// are left out rather than written as null.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("surname", getSurname());
			jsonObject.put("givenNames", getGivenNames());
			jsonObject.put("dateOfBirth", getDateOfBirth());
			jsonObject.put("documentNumber", getDocumentNumber());
			jsonObject.put("dateOfExpiry", getDateOfExpiry());
			jsonObject.put("dateOfIssue", getDateOfIssue());
			jsonObject.put("authority", getAuthority());
			jsonObject.put("placeOfBirth", getPlaceOfBirth());
			jsonObject.put("categories", getCategories());
			jsonObject.put("dateOfExpiryObject", getDateOfExpiryObject());
			jsonObject.put("dateOfIssueObject", getDateOfIssueObject());
			jsonObject.put("dateOfBirthObject", getDateOfBirthObject());
			jsonObject.put("drivingLicenseString", getDrivingLicenseString());
			// Always true here, because fieldConfidences is set at declaration and never
			// reassigned, so the confidences always appear as a nested object.
			if (fieldConfidences != null) {
				jsonObject.put("fieldConfidences", fieldConfidences.toJSONObject());
			}
		} catch (JSONException e) {
			// A JSONException stops any further puts, but the keys added before it are still
			// returned.
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * From here down, deprecated aliases map old names onto the same fields. The Date aliases
	 * return the Date parsed at construction, not one derived from the current string.
	 */
	@Deprecated
	public String getDayOfBirth() {
		return dateOfBirth;
	}

	@Deprecated
	public void setDayOfBirth(String dayOfBirth) {
		dateOfBirth = dayOfBirth;
	}

	@Deprecated
	public Date getDayOfBirthObject() {
		return dateOfBirthObject;
	}

	@Deprecated
	public String getExpirationDate() {
		return dateOfExpiry;

	}

	@Deprecated
	public Date getExpirationDateObject() {
		return dateOfExpiryObject;
	}

	@Deprecated
	public void setExpirationDate(String expirationDate) {
		dateOfExpiry = expirationDate;
	}

	@Deprecated
	public String getGivenName() {
		return givenNames;
	}

	@Deprecated
	public void setGivenName(String givenName) {
		givenNames = givenName;
	}

	@Deprecated
	public String getIssuingDate() {
		return dateOfIssue;
	}

	@Deprecated
	public void setIssuingDate(String issuingDate) {
		dateOfIssue = issuingDate;
	}

	@Deprecated
	public Date getIssuingDateObject() {
		return dateOfIssueObject;
	}

	@Deprecated
	public String getLicenseNumber() {
		return documentNumber;
	}

	@Deprecated
	public void setLicenseNumber(String licenseNumber) {
		documentNumber = licenseNumber;
	}

	@Deprecated
	public String getSurName() {
		return surname;
	}

	/**
	 * Same effect as setSurName above.
	 */
	@Deprecated
	public void setSurname(String surname) {
		this.surname = surname;
	}

	@Deprecated
	public String getDrivingLicenseResultString() {
		return drivingLicenseString;
	}

	@Deprecated
	public void setDrivingLicenseResultString(String drivingLicenseResultString) {
		this.drivingLicenseString = drivingLicenseResultString;
	}
}
