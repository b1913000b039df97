/*
 * Holds one driving license scan setting: a country choice that starts at AUTO and is read and
 * replaced through its getter and setter.
 */
package io.anyline.plugin.id;

/**
 * Scan a Driving License.
 */
@Deprecated
public class DrivingLicenseConfig extends IdConfig {

    private DrivingLicenseCountry scanMode = DrivingLicenseCountry.AUTO;

    public enum DrivingLicenseCountry {

        AT,
        DE,
        UK,
        NL,
        BE,
        AUTO
    }

    public DrivingLicenseCountry getScanMode() {
        return scanMode;
    }

    public void setScanMode(DrivingLicenseCountry mode) {
        this.scanMode = mode;
    }
}
