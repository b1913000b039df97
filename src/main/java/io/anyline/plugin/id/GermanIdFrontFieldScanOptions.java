/*
 * Holds one scan option per German ID front field, each starting at FieldScanOption.DEFAULT, with
 * a getter and a setter for each field. Nothing here reads or validates the options, so the value
 * passed to a setter, null included, is exactly what the matching getter returns.
 */
package io.anyline.plugin.id;

/**
 * Scan options for each field of the German ID front plugin.
 * Use the setter methods to changes the field scan options.
 * Default scan option for all fields is {@link IDFieldScanOptions.FieldScanOption#DEFAULT }.
 *
 * @see GermanIdFrontIdentification
 */
@Deprecated
public class GermanIdFrontFieldScanOptions extends IDFieldScanOptions {

	/**
	 * These eight field names match those in the German ID front confidence and identification
	 * classes, where the same names label the confidence values and the result values.
	 */
	protected FieldScanOption surname = FieldScanOption.DEFAULT;
	protected FieldScanOption givenNames = FieldScanOption.DEFAULT;
	protected FieldScanOption dateOfBirth = FieldScanOption.DEFAULT;
	protected FieldScanOption nationality = FieldScanOption.DEFAULT;
	protected FieldScanOption placeOfBirth = FieldScanOption.DEFAULT;
	protected FieldScanOption dateOfExpiry = FieldScanOption.DEFAULT;
	protected FieldScanOption documentNumber = FieldScanOption.DEFAULT;
	protected FieldScanOption cardAccessNumber = FieldScanOption.DEFAULT;

	/**
	 * Getters hand back the stored option; a field that was never set returns DEFAULT.
	 */
	public FieldScanOption getCardAccessNumber() {
		return cardAccessNumber;
	}

	public FieldScanOption getDateOfBirth() {
		return dateOfBirth;
	}

	public FieldScanOption getDateOfExpiry() {
		return dateOfExpiry;
	}

	public FieldScanOption getDocumentNumber() {
		return documentNumber;
	}

	public FieldScanOption getGivenNames() {
		return givenNames;
	}

	public FieldScanOption getNationality() {
		return nationality;
	}

	public FieldScanOption getPlaceOfBirth() {
		return placeOfBirth;
	}

	public FieldScanOption getSurname() {
		return surname;
	}

	/**
	 * Each setter changes one field only and leaves the other seven as they were; no validation is
	 * done.
	 */
	public void setCardAccessNumber(FieldScanOption cardAccessNumber) {
		this.cardAccessNumber = cardAccessNumber;
	}

	public void setDateOfBirth(FieldScanOption dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public void setDateOfExpiry(FieldScanOption dateOfExpiry) {
		this.dateOfExpiry = dateOfExpiry;
	}

	public void setDocumentNumber(FieldScanOption documentNumber) {
		this.documentNumber = documentNumber;
	}

	public void setGivenNames(FieldScanOption givenNames) {
		this.givenNames = givenNames;
	}

	public void setNationality(FieldScanOption nationality) {
		this.nationality = nationality;
	}

	public void setPlaceOfBirth(FieldScanOption placeOfBirth) {
		this.placeOfBirth = placeOfBirth;
	}

	public void setSurname(FieldScanOption surname) {
		this.surname = surname;
	}
}
