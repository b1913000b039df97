package io.anyline.plugin.ocr;

import android.content.Context;

import io.anyline.models.AnylineRawResult;
import io.anyline.plugin.AbstractScanPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine-backed OCR plugin of an {@link OcrScanViewPlugin}. Its config goes to the worker as
 * the start variables "ocrUseCase" (TIN, CONTAINER, VIN, CATTLE_TAG or OCR) and "ocrConfig" (the
 * config's options as JSON; for a TIN config with its "scanMode" and "upsideDownMode"). A run's
 * output "result" (the text) becomes an {@link OcrScanResult}.
 */
public class OcrScanPlugin extends AbstractScanPlugin<OcrScanResult> {

    static final String WORKER_TYPE = "OCR";

    private final AnylineOcrBaseConfig config;

    public OcrScanPlugin(Context context, String id, AnylineOcrBaseConfig config) {
        super(context, WORKER_TYPE, id);
        this.config = config;
        // A copy, so the TIN keys added below leave the config itself unchanged.
        JSONObject options = config.toJSONObject();
        // The fallback for AnylineOcrConfig and any type not tested below.
        String useCase = "OCR";
        try {
            // The first matching branch wins, so a subclass of one of these config types gets its
            // parent's use case.
            if (config instanceof AnylineTINConfig) {
                useCase = "TIN";
                AnylineTINConfig tinConfig = (AnylineTINConfig) config;
                // The enum names are written into the options, replacing any scanMode or
                // upsideDownMode keys already there.
                options.put("scanMode", tinConfig.getScanMode().name());
                options.put("upsideDownMode", tinConfig.getUpsideDownMode().name());
            } else if (config instanceof AnylineContainerConfig) {
                useCase = "CONTAINER";
            } else if (config instanceof AnylineVINConfig) {
                useCase = "VIN";
            } else if (config instanceof AnylineCattleTagConfig) {
                useCase = "CATTLE_TAG";
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        setStartVariable("ocrUseCase", useCase);
        setStartVariable("ocrConfig", options.toString());
    }

    public AnylineOcrBaseConfig getAnylineOcrConfig() {
        return config;
    }

    @Override
    protected OcrScanResult createScanResult(Object output) {
        if (!(output instanceof AnylineRawResult)) {
            return null;
        }
        // Only the "result" entry is read; a run without it gives no result.
        String text = ((AnylineRawResult) output).getResult("result");
        return text != null ? new OcrScanResult(text, null, null, null, null, null, null, null) : null;
    }
}
