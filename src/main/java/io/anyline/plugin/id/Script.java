package io.anyline.plugin.id;

/**
 * This class defines the types of scripts used
 */
public enum Script {
    /**
     * Scans only characters used in the Arabic script
     */
    Arabic,
    /**
     * Scans only characters used in the Latin script
     */
    Latin
}
