package io.anyline.plugin.meter;

/**
 * <p>Defines the scan modes available for the Meter plug-in.</p>
 *
 * <ul>
 *     <li>{@link #AUTO_ANALOG_DIGITAL_METER}: analog or digital meters</li>
 *     <li>{@link #ANALOG_METER}: scans analog meters</li>
 *     <li>{@link #DIGITAL_METER}: scans digital meters</li>
 *     <li>{@link #MULTI_FIELD_DIGITAL_METER}: scans digital meters with multiple fields</li>
 *     <li>{@link #HEAT_METER_4}: scans heat meters (4)</li>
 *     <li>{@link #HEAT_METER_5}: scans heat meters (5)</li>
 *     <li>{@link #HEAT_METER_6}: scans heat meters (6)</li>
 *     <li>{@link #SERIAL_NUMBER}: scans serial numbers of meters</li>
 *     <li>{@link #DIAL_METER}: scans dial meters</li>
 *     <li>{@link #DOT_MATRIX_METER}: scans dot-matrix meters</li>
 * </ul>
 */
public enum MeterScanMode {
    AUTO_ANALOG_DIGITAL_METER,
    ANALOG_METER,
    DIGITAL_METER,
    MULTI_FIELD_DIGITAL_METER,
    HEAT_METER_4,
    HEAT_METER_5,
    HEAT_METER_6,
    SERIAL_NUMBER,
    DIAL_METER,
    DOT_MATRIX_METER;

    /**
     * Identifier of this scan mode as used in the license.
     *
     * @return the license identifier of this scan mode
     */
    public String toLicenseStringIdentifier() {
        // Several modes share one license identifier: DIGITAL_METER and MULTI_FIELD_DIGITAL_METER
        // both map to "digital", and every mode without its own case falls to "analog".
        switch (this) {
            case AUTO_ANALOG_DIGITAL_METER:
                return "analogDigitalAuto";
            case DIGITAL_METER:
            case MULTI_FIELD_DIGITAL_METER:
                return "digital";
            case DOT_MATRIX_METER:
                return "dotMatrix";
            case SERIAL_NUMBER:
                return "serialNumber";
            // Reached by ANALOG_METER, HEAT_METER_4, HEAT_METER_5, HEAT_METER_6 and DIAL_METER, so
            // a newly added constant is licensed as "analog" unless it gets its own case.
            default:
                return "analog";
        }
    }

    /**
     * Returns the same constant it is given, case by case; adding a constant without a matching
     * case makes this return ANALOG_METER for it. A null argument throws NullPointerException at
     * the switch.
     */
    public static MeterScanMode fromEnergyScanMode(MeterScanMode mode) {
        switch (mode) {
            case AUTO_ANALOG_DIGITAL_METER:
                return AUTO_ANALOG_DIGITAL_METER;
            case ANALOG_METER:
                return ANALOG_METER;
            case DIGITAL_METER:
                return DIGITAL_METER;
            case MULTI_FIELD_DIGITAL_METER:
                return MULTI_FIELD_DIGITAL_METER;
            case HEAT_METER_4:
                return HEAT_METER_4;
            case HEAT_METER_5:
                return HEAT_METER_5;
            case HEAT_METER_6:
                return HEAT_METER_6;
            case SERIAL_NUMBER:
                return SERIAL_NUMBER;
            case DIAL_METER:
                return DIAL_METER;
            case DOT_MATRIX_METER:
                return DOT_MATRIX_METER;
            default:
                return ANALOG_METER;
        }
    }
}
