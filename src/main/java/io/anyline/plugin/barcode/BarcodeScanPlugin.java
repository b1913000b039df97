package io.anyline.plugin.barcode;

import android.content.Context;

import io.anyline.models.AnylineRawResult;
import io.anyline.plugin.AbstractScanPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans barcodes of the set formats (all formats if none are set). The worker reports each code
 * found in a frame as "barcode_i" (text), i = 0, 1, ...
 */
public class BarcodeScanPlugin extends AbstractScanPlugin<BarcodeScanResult> {

    static final String WORKER_TYPE = "BARCODE";

    public BarcodeScanPlugin(Context context, String id) {
        super(context, WORKER_TYPE, id);
    }

    /**
     * Limits scanning to the given formats; none means all formats.
     */
    public void setBarcodeFormats(BarcodeFormat... barcodeFormats) {
        // For example, QR_CODE and EAN_13 give "QR_CODE,EAN_13". Null or no formats give "",
        // meaning all formats. Duplicates are sent twice.
        StringBuilder names = new StringBuilder();
        for (BarcodeFormat format : barcodeFormats != null ? barcodeFormats : new BarcodeFormat[0]) {
            if (names.length() > 0) {
                names.append(',');
            }
            names.append(format.name());
        }
        setStartVariable("barcodeFormats", names.toString());
    }

    @Override
    protected BarcodeScanResult createScanResult(Object output) {
        if (!(output instanceof AnylineRawResult)) {
            return null;
        }
        AnylineRawResult rawResult = (AnylineRawResult) output;
        List<Barcode> barcodes = new ArrayList<>();
        // Reading stops at the first missing index, so with barcode_0 and barcode_2 only barcode_0
        // is kept.
        for (int i = 0; rawResult.getResult("barcode_" + i) != null; i++) {
            barcodes.add(new Barcode(rawResult.getResult("barcode_" + i)));
        }
        // A frame without codes gives null, so nothing is delivered for it.
        return barcodes.isEmpty() ? null : new BarcodeScanResult(barcodes);
    }
}
