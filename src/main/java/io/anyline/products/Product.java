/*
 * Enumerates the supported products, each with a lowercase string id, and builds a reverse map
 * from id to constant once at class load; toString() returns the id, so fromString(p.toString())
 * gives back p.
 */
package io.anyline.products;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum Product {
    BARCODE("barcode"),
    METER("meter"),
    UNIVERSAL_ID("universal_id"),
    MRZ("mrz"),
    DRIVING_LICENSE("driving_license"),
    GERMAN_ID_FRONT("german_id_front"),
    VIN("vin"),
    TIN("tin"),
    CONTAINER("container"),
    LICENSE_PLATE("license_plate"),
    OCR("ocr"),
    DOCUMENT("document"),
    JAPANESE_LANDING_PERMISSION("japanese_landing_permission");

    private static final Map<String, Product> productsByName;
    private final String productId;

    static {
        Map<String, Product> map = new ConcurrentHashMap<>();

        for (Product product : values()) {
            // The ids are distinct, so each put adds a new key.
            map.put(product.getProduct(), product);
        }

        productsByName = Collections.unmodifiableMap(map);
    }

    Product(String productId) {
        this.productId = productId;
    }

    /**
     * Lookup is case-sensitive, so "MRZ" returns null while "mrz" returns MRZ; a null argument
     * throws NullPointerException because ConcurrentHashMap rejects null keys.
     */
    public static Product fromString(String productName) {
        return productsByName.get(productName);
    }

    public String getProduct() {
        return this.productId;
    }

    @Override
    public String toString() {
        return this.productId;
    }
}
