/*
 * Feeds view-plugin JSON to JsonParser and checks which plugin and config it builds. parse() wraps
 * a plugin body in a plugin object with id 'jp', and init() passes a whole view config. ocr() and
 * id() cast the result and pull out its config. refusal() expects parsing to throw a
 * RuntimeException and returns the message of the exception wrapped inside it.
 */
package io.anyline.view;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.anyline.plugin.barcode.BarcodeScanViewPlugin;
import io.anyline.plugin.document.DocumentScanViewPlugin;
import io.anyline.plugin.id.*;
import io.anyline.plugin.id.IDFieldScanOptions.FieldScanOption;
import io.anyline.plugin.licenseplate.LicensePlateScanMode;
import io.anyline.plugin.licenseplate.LicensePlateScanPlugin;
import io.anyline.plugin.meter.MeterScanMode;
import io.anyline.plugin.meter.MeterScanPlugin;
import io.anyline.plugin.ocr.*;

import static org.junit.Assert.*;

/**
 * JsonParser's branches (each plugin kind with its options) and refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    private static AbstractScanViewPlugin parse(String plugin) throws JSONException {
        return JsonParser.parseViewPlugin(new JSONObject("{plugin:{id:'jp'," + plugin + "}}"), RuntimeEnvironment.getApplication());
    }

    private static AbstractBaseScanViewPlugin<?> init(String json) throws JSONException {
        return JsonParser.init(new JSONObject(json), RuntimeEnvironment.getApplication());
    }

    private static AnylineOcrBaseConfig ocr(String configs) throws JSONException {
        return ((OcrScanViewPlugin) parse("ocrPlugin:{" + configs + "}")).getAnylineOcrConfig();
    }

    private static IdConfig<?, ?> id(String configs) throws JSONException {
        return ((IdScanViewPlugin) parse("idPlugin:{" + configs + "}")).getIdConfig();
    }

    private static String refusal(String plugin) {
        // The parser's own error sits in the cause, so the message checked is the inner one, not
        // the wrapper's.
        return assertThrows(RuntimeException.class, () -> parse(plugin)).getCause().getMessage();
    }

    @Test
    public void ocrConfigIsPickedInPriorityOrder() throws Exception {
        // When several OCR configs are given, the first in this order wins: tin, container, vin,
        // cattleTag, then ocrConfig; each line pairs a config with the next one in line.
        AnylineOcrBaseConfig tin = ocr("tinConfig:{scanMode:'standard'},containerConfig:{}");
        assertEquals(AnylineTINConfig.TINScanMode.STANDARD, ((AnylineTINConfig) tin).getScanMode());
        assertTrue(ocr("containerConfig:{},vinConfig:{}") instanceof AnylineContainerConfig);
        assertTrue(ocr("vinConfig:{},cattleTagConfig:{}") instanceof AnylineVINConfig);
        assertTrue(ocr("cattleTagConfig:{},ocrConfig:{}") instanceof AnylineCattleTagConfig);
        assertEquals(66, ocr("ocrConfig:{minSharpness:66}").toJSONObject().optInt("minSharpness"));
        // With no named config, the plugin body itself is read as a plain AnylineOcrConfig, so
        // minConfidence 70 is taken from it.
        AnylineOcrBaseConfig whole = ocr("minConfidence:70");
        assertSame(AnylineOcrConfig.class, whole.getClass());
        assertEquals(70, whole.toJSONObject().optInt("minConfidence"));
    }

    @Test
    public void idConfigsWithTheirOptionsAndPriority() throws Exception {
        GermanIdFrontConfig german = (GermanIdFrontConfig) id("germanIdFrontConfig:{minConfidence:60,faceDetection:true,"
                + "germanIdFrontFieldScanOptions:{surname:1}}");
        assertEquals(60, german.getMinConfidence());
        assertTrue(german.isFaceDetectionEnabled());
        // A field scan option of 1 gives MANDATORY, as in the ID field fill.
        assertEquals(FieldScanOption.MANDATORY, ((GermanIdFrontFieldScanOptions) german.getIdFieldScanOptions()).getSurname());

        // mrz comes before the German ID; a minConfidence of 0 keeps the default
        MrzConfig mrz = (MrzConfig) id("germanIdFrontConfig:{},mrzConfig:{minConfidence:0,strictMode:true,cropAndTransformID:true}");
        assertTrue(mrz.isStrictMode() && mrz.isCropAndTransformID());
        assertEquals(new MrzConfig().getMinConfidence(), mrz.getMinConfidence());

        // The lower-case 'uk' is accepted for the UK scan mode, while 'FR' on the last line of
        // this test is refused.
        DrivingLicenseConfig licence = (DrivingLicenseConfig) id("drivingLicenseConfig:{scanMode:'uk',"
                + "drivingLicenseMinFieldConfidences:{surname:70}},universalIdConfig:{}");
        assertEquals(DrivingLicenseConfig.DrivingLicenseCountry.UK, licence.getScanMode());
        assertEquals(70, ((DrivingLicenseFieldConfidences) licence.getIdMinFieldConfidences()).getSurname());

        // The checks continue the priority chain: driving licence, then universal, template,
        // arabic and japanese landing permission; assertSame requires exactly UniversalIdConfig,
        // not a subclass.
        assertSame(UniversalIdConfig.class, id("universalIdConfig:{},templateConfig:{}").getClass());
        assertTrue(id("templateConfig:{},arabicIdConfig:{}") instanceof TemplateConfig);
        IdConfig<?, ?> arabic = id("arabicIdConfig:{faceDetection:true},japaneseLandingPermissionConfig:{}");
        assertTrue(arabic instanceof ArabicIdConfig && arabic.isFaceDetectionEnabled());
        assertTrue(id("japaneseLandingPermissionConfig:{}") instanceof JapaneseLandingPermissionConfig);
        // An ID plugin with no config gives null rather than an exception.
        assertNull(parse("idPlugin:{}"));
        refusal("idPlugin:{drivingLicenseConfig:{scanMode:'FR'}}");
    }

    @Test
    public void licencePlateMeterDocumentAndBarcodePlugins() throws Exception {
        // 'GERMANY' resolves to Germany by name, case ignored; validationRegex is accepted with
        // it.
        AbstractScanViewPlugin plate = parse("licensePlatePlugin:{scanMode:'GERMANY',validationRegex:{D:'^[A-Z]+$'}}");
        assertEquals(LicensePlateScanMode.Germany, ((LicensePlateScanPlugin) plate.getScanPlugin()).getScanMode());
        // the lookup is by name, not by country code
        assertTrue(refusal("licensePlatePlugin:{scanMode:'D'}").startsWith("Country D"));

        AbstractScanViewPlugin meter = parse("meterPlugin:{scanMode:'DIAL_METER'}");
        assertEquals(MeterScanMode.DIAL_METER, ((MeterScanPlugin) meter.getScanPlugin()).getScanMode());
        // Meter modes need the exact constant name, so the lower-case 'dial_meter' is refused.
        refusal("meterPlugin:{scanMode:'dial_meter'}");

        assertTrue(parse("documentPlugin:{documentRatios:1.41}") instanceof DocumentScanViewPlugin);
        assertTrue(parse("barcodePlugin:{barcodeFormatOptions:[]}") instanceof BarcodeScanViewPlugin);
    }

    @Test
    public void refusals() throws Exception {
        // Each of these inputs gives null instead of throwing: no input, null, a view plugin
        // without plugin, and composites with no viewPlugins, a null list or an empty list; an
        // unsupported plugin kind throws with the message shown.
        assertNull(init("{}"));
        assertNull(JsonParser.init(null, RuntimeEnvironment.getApplication()));
        assertNull(init("{viewPlugin:{cutoutConfig:{}}}"));
        assertEquals("Incompatible scanPlugin set", refusal("textPlugin:{}"));
        assertNull(init("{serialViewPluginComposite:{id:'s'}}"));
        assertNull(init("{parallelViewPluginComposite:{id:'p',viewPlugins:null}}"));
        assertNull(init("{parallelViewPluginComposite:{viewPlugins:[]}}"));
        // an entry without "viewPlugin" ends the list, the entries before it stay
        AbstractBaseScanViewPlugin<?> serial = init("{serialViewPluginComposite:{id:'s',viewPlugins:["
                + "{viewPlugin:{plugin:{id:'s1',meterPlugin:{}}}},{},{viewPlugin:{plugin:{id:'s2',meterPlugin:{}}}}]}}");
        // Only s1 is kept, because the empty entry stops the list before s2.
        assertEquals(1, serial.getAllScanViewPlugins().size());
        assertTrue(serial instanceof SerialScanViewComposite);
    }

    @Test
    public void aNestedCompositeAddsItsPluginsToTheOuterOne() throws Exception {
        // One object holds both a serial and a parallel composite: the serial one supplies the id,
        // and the parallel one's plugins are added to it.
        AbstractBaseScanViewPlugin<?> outer = init("{serialViewPluginComposite:{id:'outer',viewPlugins:[{viewPlugin:{plugin:{id:'o1',meterPlugin:{}}}}],"
                + "parallelViewPluginComposite:{id:'inner',viewPlugins:[{viewPlugin:{plugin:{id:'i1',meterPlugin:{}}}}]}}}");
        assertEquals("outer", outer.getId());
        assertEquals(2, outer.getAllScanViewPlugins().size());
        // The nested composite's plugin comes first in the list, ahead of the outer one's own o1.
        assertEquals("i1", outer.getAllScanViewPlugins().get(0).getId());
    }

    @Test
    public void scanModeLookups() {
        assertEquals(LicensePlateScanMode.Auto, LicensePlateScanMode.lookup("auto"));
        // An unknown name gives null rather than an exception.
        assertNull(LicensePlateScanMode.lookup("N_SPECIAL"));
        // Several meter modes share one licence identifier, so the identifier does not tell modes
        // apart.
        assertEquals("analogDigitalAuto", MeterScanMode.AUTO_ANALOG_DIGITAL_METER.toLicenseStringIdentifier());
        assertEquals("digital", MeterScanMode.MULTI_FIELD_DIGITAL_METER.toLicenseStringIdentifier());
        assertEquals("serialNumber", MeterScanMode.SERIAL_NUMBER.toLicenseStringIdentifier());
        assertEquals("analog", MeterScanMode.HEAT_METER_5.toLicenseStringIdentifier());
        // fromEnergyScanMode returns the same constant for every mode.
        for (MeterScanMode mode : MeterScanMode.values()) {
            assertSame(mode, MeterScanMode.fromEnergyScanMode(mode));
        }
    }
}
