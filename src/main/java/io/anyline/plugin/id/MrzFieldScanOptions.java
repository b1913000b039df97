/*
 * Holds one scan option per MRZ field, each DEFAULT until set. The field names match those of
 * MrzFieldConfidences, and nothing in this class reads or serializes them.
 */
package io.anyline.plugin.id;

/**
 * Scan options for the fields of the MRZ scanner plugin, {@link IDFieldScanOptions.FieldScanOption#DEFAULT}
 * where not set.
 */
public class MrzFieldScanOptions extends IDFieldScanOptions {

	/**
	 * The fields are protected and have no setters here, so only code in this package or in
	 * subclasses can change them.
	 */
	protected FieldScanOption documentType = FieldScanOption.DEFAULT;
	protected FieldScanOption issuingCountryCode = FieldScanOption.DEFAULT;
	protected FieldScanOption documentNumber = FieldScanOption.DEFAULT;
	protected FieldScanOption surname = FieldScanOption.DEFAULT;
	protected FieldScanOption givenNames = FieldScanOption.DEFAULT;
	protected FieldScanOption dateOfBirth = FieldScanOption.DEFAULT;
	protected FieldScanOption nationalityCountryCode = FieldScanOption.DEFAULT;
	protected FieldScanOption sex = FieldScanOption.DEFAULT;
	protected FieldScanOption dateOfExpiry = FieldScanOption.DEFAULT;
	protected FieldScanOption personalNumber = FieldScanOption.DEFAULT;

	public MrzFieldScanOptions() {
	}
}
