/*
 * Turns a JSON scan configuration into scan view plugins: init decides between a single view
 * plugin and a serial or parallel composite, and parseViewPlugin builds one plugin from a
 * "viewPlugin" object. init recurses once per nested composite level and copies that level's view
 * plugins into the outer composite ahead of the outer level's own list, so nesting is flattened
 * into one composite. parseViewPlugin first stores a ScanViewPluginConfig in the shared static
 * field. It then picks the first plugin kind present under "plugin" and applies that kind's
 * options, mostly to the new plugin's scanPlugin. Runtime errors there are logged and rethrown
 * wrapped, while JSON errors caught in init are printed and end in a null or partly filled result.
 */
package io.anyline.view;

import android.content.Context;
import android.util.Log;

import io.anyline.plugin.barcode.BarcodeFormat;
import io.anyline.plugin.barcode.BarcodeScanPlugin;
import io.anyline.plugin.barcode.BarcodeScanViewPlugin;
import io.anyline.plugin.document.DocumentScanPlugin;
import io.anyline.plugin.document.DocumentScanViewPlugin;
import io.anyline.plugin.id.ArabicIdConfig;
import io.anyline.plugin.id.DrivingLicenseConfig;
import io.anyline.plugin.id.DrivingLicenseFieldConfidences;
import io.anyline.plugin.id.DrivingLicenseFieldScanOptions;
import io.anyline.plugin.id.GermanIDFrontFieldConfidences;
import io.anyline.plugin.id.GermanIdFrontConfig;
import io.anyline.plugin.id.GermanIdFrontFieldScanOptions;
import io.anyline.plugin.id.IDFieldConfidences;
import io.anyline.plugin.id.IDFieldScanOptions;
import io.anyline.plugin.id.IdConfig;
import io.anyline.plugin.id.IdScanViewPlugin;
import io.anyline.plugin.id.JapaneseLandingPermissionConfig;
import io.anyline.plugin.id.MrzConfig;
import io.anyline.plugin.id.MrzFieldConfidences;
import io.anyline.plugin.id.MrzFieldScanOptions;
import io.anyline.plugin.id.TemplateConfig;
import io.anyline.plugin.id.UniversalIdConfig;
import io.anyline.plugin.id.UniversalIdFieldConfidences;
import io.anyline.plugin.id.UniversalIdFieldScanOptions;
import io.anyline.plugin.licenseplate.LicensePlateScanMode;
import io.anyline.plugin.licenseplate.LicensePlateScanPlugin;
import io.anyline.plugin.licenseplate.LicensePlateScanViewPlugin;
import io.anyline.plugin.meter.MeterScanMode;
import io.anyline.plugin.meter.MeterScanPlugin;
import io.anyline.plugin.meter.MeterScanViewPlugin;
import io.anyline.plugin.ocr.AnylineCattleTagConfig;
import io.anyline.plugin.ocr.AnylineContainerConfig;
import io.anyline.plugin.ocr.AnylineOcrBaseConfig;
import io.anyline.plugin.ocr.AnylineOcrConfig;
import io.anyline.plugin.ocr.AnylineTINConfig;
import io.anyline.plugin.ocr.AnylineVINConfig;
import io.anyline.plugin.ocr.OcrScanViewPlugin;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds scan view plugins from a JSON configuration.
 */
public class JsonParser {

    /**
     * Written by every parseViewPlugin call before the plugin kind is checked, so after a
     * composite is parsed it holds the configuration of the last view plugin in the list, and a
     * call that later returns null still replaces it.
     */
    protected static ScanViewPluginConfig scanViewPluginConfig;

    /**
     * Checks if a JSONObject has a @link{ParallelViewPluginComposite}
     *
     * @param json the JSONObject
     * @return true if the JSONObject contains a non-null @link{ParallelViewPluginComposite}
     */
    private static boolean hasParallelViewPluginComposite(JSONObject json) {
        try {
            // has() alone is true for a key holding JSON null, so the second test keeps
            // "parallelViewPluginComposite": null from counting as a composite; any JSONException
            // is printed and treated as absent.
            return json.has("parallelViewPluginComposite") && json.get("parallelViewPluginComposite") != JSONObject.NULL;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks if a JSONObject has a @link{SerialViewPluginComposite}
     *
     * @param json the JSONObject
     * @return true if the JSONObject contains a non-null @link{SerialViewPluginComposite}
     */
    private static boolean hasSerialViewPluginComposite(JSONObject json) {
        try {
            // Same test as the parallel check; init calls this one first, so when both keys are
            // present the serial composite is the one built.
            return json.has("serialViewPluginComposite") && json.get("serialViewPluginComposite") != JSONObject.NULL;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The JsonParser is a helper class to parse the configuration of @link{io.anyline.view.ScanView}
     * or @link{io.anyline.view.AnimatedScanView} (and their subclasses) from a jsonFile
     *
     * @param json    the json file as @link{org.json.JSONObject}
     * @param context
     * @return The @link{io.anyline.view.AbstractScanViewPlugin}. If a parallel or serial composite is defined,
     * returns the composite, or null if it has no view plugins
     */
    public static AbstractBaseScanViewPlugin<?> init(JSONObject json, Context context) {
        // A null argument is replaced by an empty object, which has no composite keys and no
        // "viewPlugin", so it goes down the single-plugin path at the end with a null view plugin
        // object.
        if(json == null) {
            json = new JSONObject();
        }
        // Either composite key sends the call here; otherwise the object is read as a single view
        // plugin.
        if (hasSerialViewPluginComposite(json) || hasParallelViewPluginComposite(json)) {
            // Each call keeps its own composite; the view plugins of a nested composite are added
            // to it ahead of its own list.
            AbstractScanViewPluginComposite viewPluginComposite = null;
            JSONObject compositeJson = null;
            AbstractBaseScanViewPlugin<?> nested = null;
            // Serial is tested before parallel, so an object carrying both keys yields a
            // SerialScanViewComposite and the parallel entry is ignored at this level.
            if (hasSerialViewPluginComposite(json)) {
                try {
                    // getJSONObject and getString throw if the key is not an object or "id" is
                    // missing, which ends the call with null.
                    compositeJson = json.getJSONObject("serialViewPluginComposite");

                    //get the id of it
                    String id = compositeJson.getString("id");
                    viewPluginComposite = new SerialScanViewComposite(id);
                    // The nested call receives compositeJson itself, so it looks for a composite
                    // key inside this composite's object and builds that inner level; with neither
                    // key present no recursion happens and nested stays null.
                    if (hasSerialViewPluginComposite(compositeJson)) {
                        // Recursion into a nested composite of the same kind.
                        nested = init(compositeJson, context);
                    } else if (hasParallelViewPluginComposite(compositeJson)) {
                        // A parallel composite inside a serial one is parsed the same way; its own
                        // composite type is not kept, since only its view plugins are copied
                        // below.
                        nested = init(compositeJson, context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            } else if (hasParallelViewPluginComposite(json)) {
                try {
                    // As in the serial branch, a missing or malformed "id" ends the call with null.
                    compositeJson = json.getJSONObject("parallelViewPluginComposite");
                    String id = compositeJson.getString("id");
                    // Only the composite class differs from the serial branch; a serial composite
                    // nested in a parallel one is likewise flattened into this parallel composite.
                    viewPluginComposite = new ParallelScanViewComposite(id);
                    if (hasSerialViewPluginComposite(compositeJson)) {
                        nested = init(compositeJson, context);
                    } else if (hasParallelViewPluginComposite(compositeJson)) {
                        nested = init(compositeJson, context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            // nested is non-null only after a recursive call returned a composite. Example: serial
            // composite A with viewPlugins [p3] containing serial composite B with [p1, p2] gives
            // A the plugins of B as getAllScanViewPlugins lists them, then p3.
            if (nested != null) {
                for (AbstractScanViewPlugin child : nested.getAllScanViewPlugins()) {
                    viewPluginComposite.add(child);
                }
            }
            boolean hasViewPlugins;
            try {
                // A missing or JSON-null "viewPlugins" makes init return null unless a nested
                // composite was read. An empty array still returns the composite with no children.
                hasViewPlugins = compositeJson.has("viewPlugins") && compositeJson.get("viewPlugins") != JSONObject.NULL;
            } catch (JSONException e) {
                // The lookup follows a successful has(), so this catch only falls back to treating
                // the list as absent.
                e.printStackTrace();
                hasViewPlugins = false;
            }

            if (hasViewPlugins) {
                try {
                    // getJSONArray throws when "viewPlugins" is not an array; the catch below then
                    // still returns the composite holding only the nested plugins.
                    JSONArray viewPluginsArray = compositeJson.getJSONArray("viewPlugins");
                    // Each element must wrap its configuration in a "viewPlugin" object; the first
                    // element without one throws, ending the loop and keeping the plugins added
                    // before it. Example: three elements where the second lacks "viewPlugin" give
                    // a composite with the nested plugins and the first element only.
                    for (int i = 0; i < viewPluginsArray.length(); i++) {
                        //parse each view plugin and add it to the composite
                        AbstractScanViewPlugin scanViewPlugin = parseViewPlugin(viewPluginsArray.getJSONObject(i).getJSONObject("viewPlugin"), context);
                        // parseViewPlugin returns null for an element whose "viewPlugin" has no
                        // "plugin" object, and that value is passed to add like any other result.
                        viewPluginComposite.add(scanViewPlugin);
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught; a RuntimeException rethrown by parseViewPlugin
                    // leaves init entirely and the composite is discarded.
                    e.printStackTrace();
                }
                // With a "viewPlugins" entry present the composite is returned even if it ended up
                // with no children.
                return viewPluginComposite;
            }
            // Without a usable list, the composite is kept only when the recursive call returned
            // one.
            return nested != null ? viewPluginComposite : null;
        }
        try {
            // optJSONObject yields null for a missing or non-object "viewPlugin", and
            // parseViewPlugin, past its config step, returns null when json is null.
            return parseViewPlugin(json.optJSONObject("viewPlugin"), context);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the configuration of @link{io.anyline.view.ScanView}
     * or @link{io.anyline.view.AnimatedScanView} (and their subclasses) from a jsonFile
     *
     * @param json    the json file as @link{org.json.JSONObject}
     * @param context
     * @return The @link{io.anyline.view.AbstractScanViewPlugin}.
     * @throws JSONException
     */
    public static AbstractScanViewPlugin parseViewPlugin(JSONObject json, Context context) throws JSONException {
        // Stays null unless a branch assigns it; several ID configs return directly instead of
        // going through the final return.
        AbstractScanViewPlugin scanViewPlugin = null;

        try {

            // Built from the whole view plugin object before anything else, so the static field is
            // replaced even when no "plugin" is found; every plugin constructor below receives
            // this same instance.
            scanViewPluginConfig = new ScanViewPluginConfig(context, json);

            JSONObject pluginJson = null;
            // A "plugin" key holding anything but an object counts as absent and the method
            // returns null.
            if (json != null && json.optJSONObject("plugin") != null) {
                pluginJson = json.optJSONObject("plugin");
            }

            if (pluginJson == null) {
                return null;
            }

            //id of the plugin, "unknown" if none is given
            String id = "unknown";
            // optString converts a non-string id, so a numeric id is used as its text; without the
            // key every plugin gets "unknown".
            if (pluginJson.has("id")) {
                id = pluginJson.optString("id");
            }

            //OcrPlugin configuration
            JSONObject ocrViewPluginConfig;
            // Plugin kinds are tried in a fixed order: ocrPlugin, licensePlatePlugin, idPlugin,
            // documentPlugin, barcodePlugin, meterPlugin. The first key holding an object decides,
            // and any later ones in the same "plugin" object are ignored.
            if (pluginJson.optJSONObject("ocrPlugin") != null) {
                ocrViewPluginConfig = pluginJson.optJSONObject("ocrPlugin");
                //now get the anyline ocr configuration
                JSONObject ocrContainerConfig = ocrViewPluginConfig.optJSONObject("containerConfig");
                JSONObject vinConfig = ocrViewPluginConfig.optJSONObject("vinConfig");
                JSONObject cattleTagConfig = ocrViewPluginConfig.optJSONObject("cattleTagConfig");
                JSONObject ocrConfig = ocrViewPluginConfig.optJSONObject("ocrConfig");
                JSONObject tinConfig = ocrViewPluginConfig.optJSONObject("tinConfig");

                // OCR presets are also tried in order: tinConfig wins over containerConfig, then
                // vinConfig, cattleTagConfig and ocrConfig; when none is present the ocrPlugin
                // object itself is read as a generic OCR configuration.
                AnylineOcrBaseConfig config = null;
                if (tinConfig != null) {
                    config = new AnylineTINConfig(tinConfig);
                } else if (ocrContainerConfig != null) {
                    config = new AnylineContainerConfig(ocrContainerConfig);
                } else if (vinConfig != null) {
                    config = new AnylineVINConfig(vinConfig);
                } else if (cattleTagConfig != null) {
                    // Only the presence of cattleTagConfig matters; its contents are not read.
                    config = new AnylineCattleTagConfig();
                } else if (ocrConfig != null) {
                    config = new AnylineOcrConfig(ocrConfig);
                } else {
                    config = new AnylineOcrConfig(ocrViewPluginConfig);
                }

                scanViewPlugin = new OcrScanViewPlugin(context, config, scanViewPluginConfig, id);
            } else if (pluginJson.optJSONObject("licensePlatePlugin") != null) {
                JSONObject licenseplatePluginConfig = pluginJson.optJSONObject("licensePlatePlugin");
                // The view plugin is created first because the options below are set on its
                // scanPlugin, which is cast to LicensePlateScanPlugin.
                scanViewPlugin = new LicensePlateScanViewPlugin(context, scanViewPluginConfig, id);

                //we have a licensePlateScanPlugin
                if (licenseplatePluginConfig != null) {
                    // optString returns an empty string for a missing key, so an absent scanMode
                    // skips the lookup below and leaves the plugin's own mode.
                    String country = licenseplatePluginConfig.optString("scanMode");
                    JSONObject validationRegex = licenseplatePluginConfig.optJSONObject("validationRegex");
                    JSONObject charWhitelist = licenseplatePluginConfig.optJSONObject("charWhitelist");
                    // validationRegex and charWhitelist must be objects, converted to maps by
                    // getMapFromJsonObject; a value that is not an object yields null from
                    // optJSONObject and is skipped.
                    if (validationRegex != null) {
                        //move to the scanPlugin
                        ((LicensePlateScanPlugin) scanViewPlugin.scanPlugin).setValidationRegex(LicensePlateScanPlugin.getMapFromJsonObject(validationRegex));
                    }
                    if (charWhitelist != null) {
                        ((LicensePlateScanPlugin) scanViewPlugin.scanPlugin).setCharWhiteList(LicensePlateScanPlugin.getMapFromJsonObject(charWhitelist));
                    }

                    if (country != null) {
                        if (!country.isEmpty()) {
                            try {
                                ((LicensePlateScanPlugin) scanViewPlugin.scanPlugin).setScanMode(
                                        LicensePlateScanMode.lookup(country));
                            } catch (Exception e) {
                                // Any failure of lookup is replaced by a RuntimeException naming
                                // the country, which the outer catch logs and wraps once more.
                                throw new RuntimeException("Country " + country + "is not recognized!");
                            }
                        }
                    }
                }
            } else if (pluginJson.optJSONObject("idPlugin") != null) {
                JSONObject idPluginConfig = pluginJson.optJSONObject("idPlugin");

                JSONObject mrzConfig = idPluginConfig.optJSONObject("mrzConfig");
                JSONObject drivingLicenseConfig = idPluginConfig.optJSONObject("drivingLicenseConfig");
                JSONObject germanIdFrontConfig = idPluginConfig.optJSONObject("germanIdFrontConfig");
                JSONObject universalIdConfig = idPluginConfig.optJSONObject("universalIdConfig");
                JSONObject arabicIdConfig = idPluginConfig.optJSONObject("arabicIdConfig");
                JSONObject templateConfig = idPluginConfig.optJSONObject("templateConfig");
                JSONObject japaneseLandingPermissionConfig = idPluginConfig.optJSONObject("japaneseLandingPermissionConfig");

                // Starts at -1 but is overwritten by each config that reads "minConfidence";
                // optInt yields 0 when the key is missing.
                int minConfidenceId = -1;

                // ID configs are checked in turn: germanIdFront, mrz, drivingLicense, universalId,
                // template, arabicId, japaneseLandingPermission. German front only stores its
                // plugin, so a later config that returns (mrz through arabicId) replaces it, and
                // the japanese config, also stored, overwrites it.
                if (germanIdFrontConfig != null && !germanIdFrontConfig.toString().equals("")) {
                    minConfidenceId = germanIdFrontConfig.optInt("minConfidence");
                    GermanIdFrontConfig config = new GermanIdFrontConfig();

                    // FieldScanOptions & MinFieldConfidences
                    JSONObject scanOptions = germanIdFrontConfig.optJSONObject("germanIdFrontFieldScanOptions");
                    JSONObject minConfidences = germanIdFrontConfig.optJSONObject("germanIdFrontMinFieldConfidences");
                    // Per-field confidences and scan options are attached only when their objects
                    // exist; the init helpers fill the newly created field objects from the JSON,
                    // with the context passed along.
                    if (minConfidences != null && !minConfidences.toString().equals("")) {
                        GermanIDFrontFieldConfidences germanIDFrontFieldConfidences = new GermanIDFrontFieldConfidences();
                        IDFieldConfidences.initDictionaryStartVariableFromJsonObject(context, minConfidences, germanIDFrontFieldConfidences);
                        config.setIdMinFieldConfidences(germanIDFrontFieldConfidences);
                    }

                    if (scanOptions != null && !scanOptions.toString().equals("")) {
                        GermanIdFrontFieldScanOptions germanIDFrontFieldScanOptions = new GermanIdFrontFieldScanOptions();
                        IDFieldScanOptions.initDictionaryStartVariableFromJsonObject(context, scanOptions, germanIDFrontFieldScanOptions);
                        config.setIdFieldScanOptions(germanIDFrontFieldScanOptions);
                    }

                    // global
                    config.setMinConfidence(minConfidenceId);
                    // Face detection is enabled only when the flag is true; false or missing
                    // leaves the config's default.
                    if (germanIdFrontConfig.optBoolean("faceDetection")) {
                        config.enableFaceDetection(true);
                    }

                    scanViewPlugin = new IdScanViewPlugin(context, scanViewPluginConfig, config, id);
                }

                if (mrzConfig != null && !mrzConfig.toString().equals("")) {
                    MrzConfig config = new MrzConfig();
                    if (!mrzConfig.toString().equals("")) {
                        // Unlike the german front branch, minConfidence is applied only when
                        // nonzero, so a missing key or 0 keeps MrzConfig's own default; for
                        // example {"minConfidence": 60} sets 60, while {} sets nothing.
                        minConfidenceId = mrzConfig.optInt("minConfidence");
                        JSONObject scanOptions = mrzConfig.optJSONObject("mrzFieldScanOptions");
                        JSONObject minConfidences = mrzConfig.optJSONObject("mrzMinFieldConfidences");
                        if (scanOptions != null && !scanOptions.toString().equals("")) {
                            MrzFieldScanOptions mrzFieldScanOptions = new MrzFieldScanOptions();
                            IDFieldScanOptions.initDictionaryStartVariableFromJsonObject(context, scanOptions, mrzFieldScanOptions);
                            config.setIdFieldScanOptions(mrzFieldScanOptions);
                        }

                        if (minConfidences != null && !minConfidences.toString().equals("")) {
                            MrzFieldConfidences mrzFieldConfidences = new MrzFieldConfidences();
                            IDFieldConfidences.initDictionaryStartVariableFromJsonObject(context, minConfidences, mrzFieldConfidences);
                            config.setIdMinFieldConfidences(mrzFieldConfidences);
                        }

                        if (minConfidenceId != 0) {
                            config.setMinConfidence(minConfidenceId);
                        }
                    }

                    // strictMode, faceDetection and cropAndTransformID are each switched on only
                    // by a true value; none of them is set to false here.
                    if (mrzConfig.optBoolean("strictMode")) {
                        config.setStrictMode(true);
                    }
                    if (mrzConfig.optBoolean("faceDetection")) {
                        config.enableFaceDetection(true);
                    }
                    if (mrzConfig.optBoolean("cropAndTransformID")) {
                        config.setCropAndTransformID(true);
                    }
                    // Returning here skips the later ID configs and the final return.
                    return new IdScanViewPlugin(context, scanViewPluginConfig, config, id);
                }

                if (drivingLicenseConfig != null && !drivingLicenseConfig.toString().equals("")) {
                    DrivingLicenseConfig config = new DrivingLicenseConfig();
                    // Here minConfidence is passed on even when missing, so an absent key gives
                    // setMinConfidence a 0.
                    minConfidenceId = drivingLicenseConfig.optInt("minConfidence");

                    JSONObject scanOptions = drivingLicenseConfig.optJSONObject("drivingLicenseFieldScanOptions");
                    JSONObject minConfidences = drivingLicenseConfig.optJSONObject("drivingLicenseMinFieldConfidences");
                    if (scanOptions != null && !scanOptions.toString().equals("")) {
                        DrivingLicenseFieldScanOptions drivingLicenseFieldScanOptions = new DrivingLicenseFieldScanOptions();
                        IDFieldScanOptions.initDictionaryStartVariableFromJsonObject(context, scanOptions, drivingLicenseFieldScanOptions);
                        config.setIdFieldScanOptions(drivingLicenseFieldScanOptions);
                    }
                    if (minConfidences != null && !minConfidences.toString().equals("")) {
                        DrivingLicenseFieldConfidences drivingLicenseFieldConfidences = new DrivingLicenseFieldConfidences();
                        IDFieldConfidences.initDictionaryStartVariableFromJsonObject(context, minConfidences, drivingLicenseFieldConfidences);
                        config.setIdMinFieldConfidences(drivingLicenseFieldConfidences);
                    }

                    // global
                    config.setMinConfidence(minConfidenceId);
                    String scanMode = drivingLicenseConfig.optString("scanMode");
                    boolean faceDetection = drivingLicenseConfig.optBoolean("faceDetection");
                    // The mode is upper-cased before valueOf, so the JSON may give a constant name
                    // in any letter case; an unknown name throws IllegalArgumentException, which
                    // the outer catch logs and wraps.
                    if (scanMode != null && !scanMode.equals("")) {
                        config.setScanMode(DrivingLicenseConfig.DrivingLicenseCountry.valueOf(scanMode.toUpperCase()));
                    }
                    if (faceDetection) {
                        config.enableFaceDetection(true);
                    }

                    return new IdScanViewPlugin(context, scanViewPluginConfig, config, id);
                }

                if (universalIdConfig != null && !universalIdConfig.toString().equals("")) {
                    // UniversalIdConfig reads its settings from the whole object; only
                    // faceDetection is applied here, and only when true.
                    IdConfig<Map<String, UniversalIdFieldConfidences>, Map<String, UniversalIdFieldScanOptions>> config = new UniversalIdConfig(universalIdConfig);

                    if (universalIdConfig.optBoolean("faceDetection")) {
                        config.enableFaceDetection(true);
                    }

                    return new IdScanViewPlugin(context, scanViewPluginConfig, config, id);
                }

                if (templateConfig != null && !templateConfig.toString().equals("")) {
                    // TemplateConfig takes the object as is, and no face detection flag is read
                    // for it.
                    TemplateConfig config = new TemplateConfig(templateConfig);
                    return new IdScanViewPlugin(context, scanViewPluginConfig, config, id);
                }

                if (arabicIdConfig != null && !arabicIdConfig.toString().equals("")) {
                    IdConfig<Map<String, UniversalIdFieldConfidences>, Map<String, UniversalIdFieldScanOptions>> config = new ArabicIdConfig(arabicIdConfig);
                    // Face detection is set explicitly here, false when the key is missing,
                    // instead of only when true.
                    config.enableFaceDetection( arabicIdConfig.optBoolean("faceDetection", false) );
                    return new IdScanViewPlugin(context, scanViewPluginConfig, config, id);
                }
                if (japaneseLandingPermissionConfig != null && !japaneseLandingPermissionConfig.toString().equals("")) {
                    JapaneseLandingPermissionConfig config = new JapaneseLandingPermissionConfig(japaneseLandingPermissionConfig);
                    // Assigned rather than returned, so it reaches the final return; when none of
                    // the ID configs is present scanViewPlugin is still null and the method
                    // returns null.
                    scanViewPlugin = new IdScanViewPlugin(context, scanViewPluginConfig, config, id);
                }
            } else if (pluginJson.optJSONObject("documentPlugin") != null) {
                JSONObject documentPluginConfig = pluginJson.optJSONObject("documentPlugin");

                // Created before reading options because they are set on its scanPlugin, cast to
                // DocumentScanPlugin.
                scanViewPlugin = new DocumentScanViewPlugin(context, scanViewPluginConfig, id);

                // values of 0 or NaN (missing key) are ignored
                if (documentPluginConfig.optDouble("documentRatios") != 0 && !Double.valueOf(documentPluginConfig.optDouble("documentRatios")).isNaN()) {
                    ((DocumentScanPlugin) scanViewPlugin.scanPlugin).setDocumentRatios(documentPluginConfig.optDouble("documentRatios"));
                }
                // optDouble gives NaN for a missing or non-numeric deviation, so 0.15 is passed
                // through while "abc" or 0 leaves the default.
                if (documentPluginConfig.optDouble("maxDocumentRatioDeviation") != 0 && !Double.valueOf(documentPluginConfig.optDouble("maxDocumentRatioDeviation")).isNaN()) {
                    ((DocumentScanPlugin) scanViewPlugin.scanPlugin).setMaxDocumentRatioDeviation(documentPluginConfig.optDouble("maxDocumentRatioDeviation"));

                }
                // The setter only ever receives true; false or a missing key leaves
                // post-processing at the plugin's default.
                if (documentPluginConfig.optBoolean("postProcessingEnabled")) {
                    ((DocumentScanPlugin) scanViewPlugin.scanPlugin).setPostProcessingEnabled(documentPluginConfig.optBoolean("postProcessingEnabled"));
                }
                // A width or height missing from the resolution object arrives as NaN, since
                // optDouble is called without a fallback.
                if (documentPluginConfig.optJSONObject("maxOutputResolution") != null) {
                    ((DocumentScanPlugin) scanViewPlugin.scanPlugin).setMaxDocumentOutputResolution(
                            documentPluginConfig.optJSONObject("maxOutputResolution").optDouble("width"),
                            documentPluginConfig.optJSONObject("maxOutputResolution").optDouble("height")
                    );
                }
            } else if (pluginJson.optJSONObject("barcodePlugin") != null) {
                JSONObject barcodePluginConfig = pluginJson.optJSONObject("barcodePlugin");
                JSONArray barcodeFormatOptions = barcodePluginConfig.optJSONArray("barcodeFormatOptions");

                // A missing or empty format list keeps the view plugin's default formats; no
                // setter is called.
                if (barcodeFormatOptions == null || barcodeFormatOptions.length() == 0) {
                    scanViewPlugin = new BarcodeScanViewPlugin(context, scanViewPluginConfig, id);
                } else {
                    BarcodeFormat[] barcodes = new BarcodeFormat[barcodeFormatOptions.length()];

                    for (int i = 0; i < barcodeFormatOptions.length(); i++) {
                        try {
                            // Each entry's text must match a BarcodeFormat constant name exactly,
                            // with no case change; the first mismatch stops parsing with an
                            // IllegalArgumentException naming the value, which the outer catch
                            // then wraps.
                            barcodes[i] = BarcodeFormat.valueOf(barcodeFormatOptions.get(i).toString());
                        } catch (Exception e) {
                            throw new IllegalArgumentException("The barcode format is wrong " + barcodeFormatOptions.get(i).toString());
                        }
                    }

                    // The array is filled completely before the plugin is created, so an invalid
                    // entry leaves no plugin behind.
                    scanViewPlugin = new BarcodeScanViewPlugin(context, scanViewPluginConfig, id);
                    ((BarcodeScanPlugin) scanViewPlugin.scanPlugin).setBarcodeFormats(barcodes);
                }
            } else if (pluginJson.optJSONObject("meterPlugin") != null) {
                final JSONObject meterPluginConfig = pluginJson.optJSONObject("meterPlugin");

                // Unlike the other kinds, the scan mode is set on the view plugin itself, while
                // the serial number settings go to its scanPlugin cast to MeterScanPlugin.
                scanViewPlugin = new MeterScanViewPlugin(context, scanViewPluginConfig, id);
                if (meterPluginConfig != null) {
                    // valueOf is case-sensitive here, unlike the upper-cased driving license mode,
                    // so the JSON must give the exact constant name; an empty or missing value
                    // skips it.
                    final String scanMode = meterPluginConfig.optString("scanMode");
                    if (scanMode != null && !scanMode.isEmpty()) {
                        ((MeterScanViewPlugin) scanViewPlugin).setScanMode(MeterScanMode.valueOf(scanMode));
                    }

                    // Empty strings, which optString returns for a missing key, leave the serial
                    // number regex and whitelist unset.
                    final String serialNumberValidationRegex = meterPluginConfig.optString("serialNumberValidationRegex");
                    if (serialNumberValidationRegex != null && !serialNumberValidationRegex.isEmpty()) {
                        ((MeterScanPlugin)(scanViewPlugin.scanPlugin)).setSerialNumberValidationRegex(serialNumberValidationRegex);
                    }

                    final String serialNumberCharWhitelist = meterPluginConfig.optString("serialNumberCharWhitelist");
                    if (serialNumberCharWhitelist != null && !serialNumberCharWhitelist.isEmpty()) {
                        ((MeterScanPlugin)(scanViewPlugin.scanPlugin)).setSerialNumberCharWhitelist(serialNumberCharWhitelist);
                    }
                }
            } else {
                // A "plugin" object holding none of the six known kinds ends here; being a
                // RuntimeException, it is logged and wrapped by the catch below.
                throw new IllegalArgumentException("Incompatible scanPlugin set");
            }

        } catch (RuntimeException e) {
            // Every RuntimeException from the branches, including the ones thrown on purpose
            // above, is logged at debug level and rethrown wrapped, so callers see the original as
            // its cause; JSONException is checked and passes through uncaught, as declared.
            Log.d(JsonParser.class.getName(), "Invalid JSON File" + e.getMessage());
            throw new RuntimeException(e);
        }
        // Reached by the ocr, license plate, document, barcode and meter kinds, and by the ID kind
        // when only the german front or japanese configs matched.
        return scanViewPlugin;
    }

}
