/*
 * Configures an ID worker from an IdConfig and turns the worker's output into ID results. The
 * constructor turns the config into start variables once, as strings and primitives, so later
 * changes to the config object reach the worker only through a new plugin. The shared variables go
 * first. Then one branch of an if/else chain adds the options of the config's own type. The stored
 * config is also used later, in createScanResult, to pick the result type.
 */
package io.anyline.plugin.id;

import android.content.Context;

import io.anyline.models.AnylineRawResult;
import io.anyline.plugin.AbstractScanPlugin;
import io.anyline.plugin.ScanResult;

import org.json.JSONObject;

/**
 * The engine-backed ID plugin of an {@link IdScanViewPlugin}. Its config goes to the worker as
 * start variables: "idType" (MRZ, DRIVING_LICENSE, GERMAN_ID_FRONT, UNIVERSAL_ID, ARABIC_ID,
 * TEMPLATE or JAPANESE_LANDING_PERMISSION), "minConfidence" (when set), "faceDetection",
 * "minFieldConfidences" and "fieldScanOptions" (JSON, when set; a universal config hands its
 * document types as "documentTypes" and "allowedLayouts"), and the type's own options. A run's
 * output becomes a driving licence or German ID front identification for those types, else it is
 * delivered as it is.
 */
public class IdScanPlugin extends AbstractScanPlugin<ScanResult<?>> {

    static final String WORKER_TYPE = "ID";

    private final IdConfig<?, ?> idConfig;

    public IdScanPlugin(Context context, String id, IdConfig<?, ?> idConfig) {
        super(context, WORKER_TYPE, id);
        this.idConfig = idConfig;
        setStartVariable("idType", typeOf(idConfig));
        // The default of -1, or any negative value, sends nothing, so the engine's default
        // applies; 0 is sent.
        if (idConfig.getMinConfidence() >= 0) {
            setStartVariable("minConfidence", idConfig.getMinConfidence());
        }
        setStartVariable("faceDetection", idConfig.isFaceDetectionEnabled());
        // The instanceof test checks the generic value's type and also skips null. A config
        // without field confidences or scan options leaves these variables unset.
        if (idConfig.getIdMinFieldConfidences() instanceof IDFieldConfidences) {
            setStartVariable("minFieldConfidences", ((IDFieldConfidences) idConfig.getIdMinFieldConfidences()).toJSONObject().toString());
        }
        if (idConfig.getIdFieldScanOptions() instanceof IDFieldScanOptions) {
            setStartVariable("fieldScanOptions", ((IDFieldScanOptions) idConfig.getIdFieldScanOptions()).toJSONObject().toString());
        }
        // The branches exclude each other, so each config sends the options of only one type. A
        // driving licence config with a null scan mode falls through to the later tests.
        if (idConfig instanceof MrzConfig) {
            setStartVariable("strictMode", ((MrzConfig) idConfig).isStrictMode());
            setStartVariable("cropAndTransformID", ((MrzConfig) idConfig).isCropAndTransformID());
        } else if (idConfig instanceof DrivingLicenseConfig && ((DrivingLicenseConfig) idConfig).getScanMode() != null) {
            setStartVariable("scanMode", ((DrivingLicenseConfig) idConfig).getScanMode().name());
        } else if (idConfig instanceof UniversalIdConfig) {
            UniversalIdConfig universalIdConfig = (UniversalIdConfig) idConfig;
            // The combined "documentTypes" JSON is sent only when both per-field confidences and
            // scan options are set. Otherwise the engine gets only the shared variables and the
            // layouts.
            if (universalIdConfig.getIdMinFieldConfidences() != null && universalIdConfig.getIdFieldScanOptions() != null) {
                setStartVariable("documentTypes", universalIdConfig.toStartVariableJSON().toString());
            }
            JSONObject allowedLayouts = universalIdConfig.allowedLayoutsToJsonObject();
            if (allowedLayouts != null) {
                setStartVariable("allowedLayouts", allowedLayouts.toString());
            }
        } else if (idConfig instanceof TemplateConfig) {
            // A Japanese landing permission config that reaches this branch sends its JSON under
            // its own name; every other template config uses "templateConfig".
            setStartVariable(idConfig instanceof JapaneseLandingPermissionConfig ? "japaneseLandingPermissionConfig" : "templateConfig",
                    ((TemplateConfig) idConfig).toJSONObject().toString());
        }
    }

    public IdConfig<?, ?> getIdConfig() {
        return idConfig;
    }

    /**
     * Japanese landing permission is tested before template, so that config gets its own type
     * rather than "TEMPLATE". A config that matches none of the tests yields "ID".
     */
    private static String typeOf(IdConfig<?, ?> idConfig) {
        if (idConfig instanceof MrzConfig) {
            return "MRZ";
        } else if (idConfig instanceof DrivingLicenseConfig) {
            return "DRIVING_LICENSE";
        } else if (idConfig instanceof GermanIdFrontConfig) {
            return "GERMAN_ID_FRONT";
        } else if (idConfig instanceof ArabicIdConfig) {
            return "ARABIC_ID";
        } else if (idConfig instanceof UniversalIdConfig) {
            return "UNIVERSAL_ID";
        } else if (idConfig instanceof JapaneseLandingPermissionConfig) {
            return "JAPANESE_LANDING_PERMISSION";
        } else if (idConfig instanceof TemplateConfig) {
            return "TEMPLATE";
        }
        return "ID";
    }

    @Override
    protected ScanResult<?> createScanResult(Object output) {
        // A null return makes the base class skip delivery, so listeners are not called for an
        // empty run.
        if (output == null) {
            return null;
        }
        // Raw results are parsed into identification objects only for driving licence and German
        // ID front configs. Any other output, raw results of other ID types included, is wrapped
        // unchanged.
        if (output instanceof AnylineRawResult && idConfig instanceof DrivingLicenseConfig) {
            return new ScanResult<ID>(new DrivingLicenseIdentification((AnylineRawResult) output));
        }
        if (output instanceof AnylineRawResult && idConfig instanceof GermanIdFrontConfig) {
            return new ScanResult<ID>(new GermanIdFrontIdentification((AnylineRawResult) output));
        }
        return new ScanResult<>(output);
    }
}
