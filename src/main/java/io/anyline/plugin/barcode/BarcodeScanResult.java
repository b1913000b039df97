package io.anyline.plugin.barcode;

import io.anyline.plugin.ScanResult;

import java.util.List;

/**
 * The barcodes found in one frame, never empty.
 */
public class BarcodeScanResult extends ScanResult<List<Barcode>> {

    /**
     * Only built by BarcodeScanPlugin, with a list of at least one barcode.
     */
    public BarcodeScanResult(List<Barcode> barcodes) {
        super(barcodes);
    }
}
