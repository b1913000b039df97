package io.anyline.plugin.licenseplate;

/**
 * This enum defines the scan modes for different countries.
 */
public enum LicensePlateScanMode {
    /**
     * Scan mode without a specific country.
     */
    Auto(""),
    /**
     * Recognizes Albanian license plates
     */
    Albania("AL"),
    /**
     * Recognizes Andorran license plates
     */
    Andorra("AND"),
    /**
     * Recognizes Armenian license plates
     */
    Armenia("AM"),
    /**
     * Recognizes Austrian license plates
     */
    Austria("A"),
    /**
     * Recognizes Azerbaijan license plates
     */
    Azerbaijan("AZ"),
    /**
     * Recognizes Belarus license plates
     */
    Belarus("BY"),
    /**
     * Recognizes Belgian license plates
     */
    Belgium("B"),
    /**
     * Recognizes Bosnian-Herzegovinian license plates
     */
    BosniaAndHerzegovina("BIH"),
    /**
     * Recognizes Bulgarian license plates
     */
    Bulgaria("BG"),
    /**
     * Recognizes Croatian license plates
     */
    Croatia("HR"),
    /**
     * Recognizes Cyprus license plates
     */
    Cyprus("CY"),
    /**
     * Recognizes Czech Republic license plates
     */
    CzechRepublic("CZ"),
    /**
     * Recognizes Danish license plates
     */
    Denmark("DK"),
    /**
     * Recognizes Estonian license plates
     */
    Estonia("EST"),
    /**
     * Recognizes Finnish license plates
     */
    Finland("FIN"),
    /**
     * Recognizes French license plates
     */
    France("F"),
    /**
     * Recognizes Georgian license plates
     */
    Georgia("GE"),
    /**
     * Recognizes German license plates
     */
    Germany("D"),
    /**
     * Recognizes Greek license plates
     */
    Greece("GR"),
    /**
     * Recognizes Hungarian license plates
     */
    Hungary("H"),
    /**
     * Recognizes Icelandic license plates
     */
    Iceland("IS"),
    /**
     * Recognizes Irish license plates
     */
    Ireland("IRL"),
    /**
     * Recognizes Italian license plates
     */
    Italy("I"),
    /**
     * Recognizes Latvian license plates
     */
    Latvia("LV"),
    /**
     * Recognizes Liechtensteiner license plates
     */
    Liechtenstein("FL"),
    /**
     * Recognizes Lithuanian license plates
     */
    Lithuania("LT"),
    /**
     * Recognizes Luxembourg license plates
     */
    Luxembourg("L"),
    /**
     * Recognizes Maltese license plates
     */
    Malta("M"),
    /**
     * Recognizes Moldovan license plates
     */
    Moldova("MD"),
    /**
     * Recognizes Monegasque license plates
     */
    Monaco("MC"),
    /**
     * Recognizes Montenegro license plates
     */
    Montenegro("MNE"),
    /**
     * Recognizes Dutch license plates
     */
    Netherlands("NL"),
    /**
     * Recognizes Macedonian license plates
     */
    NorthMacedonia("NMK"),
    /**
     * Recognizes Norwegian license plates
     */
    Norway("N"),
    /**
     * Recognizes special Norwegian license plates
     */
    NorwaySpecial("N_SPECIAL"),
    /**
     * Recognizes Polish license plates
     */
    Poland("PL"),
    /**
     * Recognizes Portuguese license plates
     */
    Portugal("P"),
    /**
     * Recognizes Romanian license plates
     */
    Romania("RO"),
    /**
     * Recognizes Russian license plates
     */
    Russia("RUS"),
    /**
     * Recognizes Serbian license plates
     */
    Serbia("SRB"),
    /**
     * Recognizes Slovakian license plates
     */
    Slovakia("SK"),
    /**
     * Recognizes Slovenian license plates
     */
    Slovenia("SLO"),
    /**
     * Recognizes Spanish license plates
     */
    Spain("E"),
    /**
     * Recognizes Swedish license plates
     */
    Sweden("S"),
    /**
     * Recognizes Swiss license plates
     */
    Switzerland("CH"),
    /**
     * Recognizes Turkish license plates
     */
    Turkey("TR"),
    /**
     * Recognizes Ukrainian license plates
     */
    Ukraine("UA"),
    /**
     * Recognizes UK license plates
     */
    UnitedKingdom("GB"),
    /**
     * Recognizes US license plates
     */
    UnitedStates("US")
    ;

    /**
     * Holds the country code handed to the scanner. Auto uses the empty string to mean no
     * particular country.
     */
    protected final String value;

    LicensePlateScanMode(String value) {
        this.value = value;
    }

    /**
     * Finds the scan mode whose name matches the given string, ignoring case.
     * @param parameterName String value to be searched inside the enum params
     * @return the matching LicensePlateScanMode, or null if none matches.
     */
    public static LicensePlateScanMode lookup(String parameterName) {
        // This is a linear scan over all constants. That is fine for about fifty entries, and the
        // first match wins.
        for (LicensePlateScanMode mode : LicensePlateScanMode.values()) {
            if (mode.name().equalsIgnoreCase(parameterName)) {
                return mode;
            }
        }
        return null;
    }

}
