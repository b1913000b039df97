/*
 * Holds one scan option per driving license field, each starting at FieldScanOption.DEFAULT, with
 * a getter and a setter for each field. Nothing here reads or checks the options, so whatever a
 * setter receives, null included, is exactly what the matching getter returns later.
 */
package io.anyline.plugin.id;

/**
 * Scan options for each field of the driving license plugin.
 * Use the setter methods to changes the field scan options.
 * Default scan option for all fields is {@link IDFieldScanOptions.FieldScanOption#DEFAULT}.
 *
 * @see DrivingLicenseIdentification
 */
@Deprecated
public class DrivingLicenseFieldScanOptions extends IDFieldScanOptions {

	/**
	 * These nine field names match the ones in the driving license confidence and identification
	 * classes, where the same names label the confidence values and the result values.
	 */
	protected FieldScanOption surname = FieldScanOption.DEFAULT;
	protected FieldScanOption givenNames = FieldScanOption.DEFAULT;
	protected FieldScanOption dateOfBirth = FieldScanOption.DEFAULT;
	protected FieldScanOption placeOfBirth = FieldScanOption.DEFAULT;
	protected FieldScanOption dateOfIssue = FieldScanOption.DEFAULT;
	protected FieldScanOption dateOfExpiry = FieldScanOption.DEFAULT;
	protected FieldScanOption authority = FieldScanOption.DEFAULT;
	protected FieldScanOption documentNumber = FieldScanOption.DEFAULT;
	protected FieldScanOption categories = FieldScanOption.DEFAULT;

	/**
	 * Getters return the stored option as it is; a field that was never set returns DEFAULT.
	 */
	public FieldScanOption getAuthority() {
		return authority;
	}

	public FieldScanOption getCategories() {
		return categories;
	}

	public FieldScanOption getDateOfBirth() {
		return dateOfBirth;
	}

	public FieldScanOption getDateOfExpiry() {
		return dateOfExpiry;
	}

	public FieldScanOption getDateOfIssue() {
		return dateOfIssue;
	}

	public FieldScanOption getDocumentNumber() {
		return documentNumber;
	}

	public FieldScanOption getGivenNames() {
		return givenNames;
	}

	public FieldScanOption getPlaceOfBirth() {
		return placeOfBirth;
	}

	public FieldScanOption getSurname() {
		return surname;
	}

	/**
	 * Each setter replaces one field's option and leaves the other eight unchanged; no validation
	 * is done.
	 */
	public void setAuthority(FieldScanOption authority) {
		this.authority = authority;
	}

	public void setCategories(FieldScanOption categories) {
		this.categories = categories;
	}

	public void setDateOfBirth(FieldScanOption dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public void setDateOfExpiry(FieldScanOption dateOfExpiry) {
		this.dateOfExpiry = dateOfExpiry;
	}

	public void setDateOfIssue(FieldScanOption dateOfIssue) {
		this.dateOfIssue = dateOfIssue;
	}

	public void setDocumentNumber(FieldScanOption documentNumber) {
		this.documentNumber = documentNumber;
	}

	public void setGivenNames(FieldScanOption givenNames) {
		this.givenNames = givenNames;
	}

	public void setPlaceOfBirth(FieldScanOption placeOfBirth) {
		this.placeOfBirth = placeOfBirth;
	}

	public void setSurname(FieldScanOption surname) {
		this.surname = surname;
	}
}
