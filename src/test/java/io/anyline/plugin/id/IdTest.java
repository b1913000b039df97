/*
 * Checks that ID results built from a raw key/value map turn their date strings into Date objects
 * and their confidence strings into ints, and that field confidences, field scan options and the
 * universal ID config fill themselves from JSON. raw() builds the map the result constructors
 * read, and day() turns a parsed Date back into text so each date check compares only the calendar
 * day. The JSON fills take the Robolectric application as their context.
 */
package io.anyline.plugin.id;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.anyline.models.AnylineRawResult;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * The ID results from raw results (with their dates); the ID field fill from JSON and the
 * universal ID config.
 */
@RunWith(RobolectricTestRunner.class)
public class IdTest {

    /**
     * Arguments alternate key, then value, so raw("a", "1", "b", "2") gives {a=1, b=2}; a repeated
     * key keeps its later value, because HashMap.put overwrites.
     */
    private static AnylineRawResult raw(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return new AnylineRawResult(map);
    }

    /**
     * The pattern drops the time of day, so a parsed date passes whatever hour it was set to.
     */
    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    @Test
    public void idResultsFromRawResults() throws Exception {
        // The date of birth comes out as 1980-04-15, read from the four-digit formattedDateOfBirth
        // and not the two-digit dateOfBirth; expiry is parsed from ISO form; an issue date of 31
        // February yields null instead of rolling over into March.
        DrivingLicenseIdentification licence = new DrivingLicenseIdentification(raw("surname", "MUSTER",
                "dateOfBirth", "15.04.80", "formattedDateOfBirth", "15.04.1980", "formattedDateOfExpiry", "2031-12-01",
                "formattedDateOfIssue", "31.02.2020", "surnameConfidence", "87", "authorityConfidence", "high"));
        assertEquals("MUSTER", licence.getSurname());
        assertEquals("1980-04-15", day(licence.getDateOfBirthObject()));
        assertEquals("2031-12-01", day(licence.getDateOfExpiryObject()));
        assertNull(licence.getDateOfIssueObject());
        // A numeric confidence string becomes its int, while "high" cannot be parsed and leaves
        // the field at -1.
        assertEquals(87, licence.getFieldConfidences().getSurname());
        assertEquals(-1, licence.getFieldConfidences().getAuthority());

        // "12/08/1964" is read day first, giving 12 August; the expiry string has month 13, so it
        // yields no Date.
        GermanIdFrontIdentification german = new GermanIdFrontIdentification(raw(
                "dateOfBirth", "12/08/1964", "dateOfExpiry", "2030-13-01", "cardAccessNumberConfidence", "55"));
        assertEquals("1964-08-12", day(german.getDateOfBirthObject()));
        assertNull(german.getDateOfExpiryObject());
        // The Date getter follows the string set afterwards, so a new setDateOfExpiry value is
        // seen on the next read.
        german.setDateOfExpiry("01.09.2030");
        assertEquals("2030-09-01", day(german.getDateOfExpiryObject()));
        assertEquals(55, german.getFieldConfidences().getCardAccessNumber());
    }

    @Test
    public void fieldFillFromJson() throws Exception {
        DrivingLicenseFieldConfidences confidences = new DrivingLicenseFieldConfidences();
        // Only keys with int values are taken: categories becomes 40, the string 'high' leaves
        // authority at -1, and unknownField is dropped, so toJSONObject never carries it.
        IDFieldConfidences.initDictionaryStartVariableFromJsonObject(RuntimeEnvironment.getApplication(),
                new JSONObject("{categories:40,authority:'high',unknownField:5}"), confidences);
        assertEquals(40, confidences.getCategories());
        assertEquals(-1, confidences.getAuthority());
        assertFalse(confidences.toJSONObject().has("unknownField"));

        DrivingLicenseFieldScanOptions options = new DrivingLicenseFieldScanOptions();
        // The ints map onto FieldScanOption values: 1 gives MANDATORY and 2 gives OPTIONAL, while
        // 7, outside that set, falls back to DEFAULT.
        IDFieldScanOptions.initDictionaryStartVariableFromJsonObject(RuntimeEnvironment.getApplication(),
                new JSONObject("{categories:2,authority:7,dateOfIssue:1}"), options);
        assertEquals(IDFieldScanOptions.FieldScanOption.OPTIONAL, options.getCategories());
        assertEquals(IDFieldScanOptions.FieldScanOption.DEFAULT, options.getAuthority());
        assertEquals(IDFieldScanOptions.FieldScanOption.MANDATORY, options.getDateOfIssue());

        // idFront under allowedLayouts is a string rather than an array, so no layouts are kept
        // for it and it is left out of allowedLayoutsToJsonObject.
        UniversalIdConfig universal = new UniversalIdConfig(new JSONObject("{allowedLayouts:{mrz:['MRZ_PASSPORT'],"
                + "idFront:'D_ID'},idFront:{surname:{minConfidence:60,scanOption:1},dateOfBirth:{minConfidence:40,scanOption:0},"
                + "note:'skipped'},faceDetection:true}"));
        assertEquals(Arrays.asList("MRZ_PASSPORT"), universal.getAllowedLayoutsForLayoutType(UniversalIdLayoutType.MRZ));
        assertNull(universal.getAllowedLayoutsForLayoutType(UniversalIdLayoutType.ID_FRONT));
        assertEquals("{\"mrz\":[\"MRZ_PASSPORT\"]}", universal.allowedLayoutsToJsonObject().toString());
        // The start-variable JSON holds only the per-document field settings, here just idFront,
        // leaving out allowedLayouts and faceDetection; each field's settings are stored as a JSON
        // string, and a scanOption of 0 is omitted from it.
        JSONObject documentTypes = universal.toStartVariableJSON();
        assertEquals(1, documentTypes.length());
        assertEquals("{\"minConfidence\":60,\"scanOption\":1}", documentTypes.getJSONObject("idFront").getString("surname"));
        assertEquals("{\"minConfidence\":40}", documentTypes.getJSONObject("idFront").getString("dateOfBirth"));
        assertFalse(documentTypes.has("allowedLayouts"));
    }
}
