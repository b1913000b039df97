/*
 * Checks the JavaScript strings that JSUtil and the web view build from cutout and visual-feedback
 * configs, and the rectangles CutoutRect computes for a cutout over a camera frame. With density
 * 2, pixel positions sent to the script are halved, while configured widths and radii come out
 * doubled. cutout() parses a CutoutConfig with the test context, feedback() gives one fixed
 * feedback config, and rect() lays a cutout over the same view and frame each time, so the
 * geometry checks differ only in their JSON.
 */
package io.anyline.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import at.nineyards.anyline.core.Contour;
import at.nineyards.anyline.core.Vector_Contour;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.anyline.camera.VisualFeedbackConfig;
import io.anyline.util.JSUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;

/**
 * The web view's feedback scripts (JSUtil, AbstractWebView), sent in dp; and the CutoutRect
 * geometry they draw. Density 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class FeedbackTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private CutoutConfig cutout(String json) throws JSONException {
        return new CutoutConfig(context, new JSONObject(json));
    }

    private static VisualFeedbackConfig feedback() throws JSONException {
        // These values show up doubled in the scripts below: strokeWidth 2 becomes 4 and
        // cornerRadius 3 becomes 6.
        return new VisualFeedbackConfig(new JSONObject(
                "{style:'CONTOUR_RECT',animation:'FADE',animationDuration:250,strokeWidth:2,cornerRadius:3}"));
    }

    @Test
    public void jsUtilScripts() throws Exception {
        CutoutConfig plain = cutout("{}");
        // The rect is halved and rounded up at .5, so (101, 201, 301, 401) becomes left 51, top
        // 101, right 151, bottom 201; the cutout's cornerRadius 5 and strokeWidth 1 come out as 10
        // and 2.
        assertEquals("publish('setupCutouts', [{id:'c1',visible:true, animation:'fade',scanFeedback:{animation:'FADE',"
                        + "timeout: 1000, transitionDuration:'0.0s', strokeWidth:4,cornerRadius:6,duration:250,"
                        + "fillColor:'220099FF',strokeColor:'0099FF',feedbackStyle:'CONTOUR_RECT',},"
                        + "rect:{bottom:201,top:101,left:51,right:151},cornerRadius:10,strokeColor: 'FFFFFF',strokeWidth:2,"
                        + "feedbackStrokeColor:'0099FF'}]);",
                JSUtil.setupConfig(context, "c1", cutout("{animation:'fade',cornerRadius:5,strokeWidth:1,feedbackStrokeColor:'0099FF'}"),
                        feedback(), new Rect(101, 201, 301, 401)).toString());
        // The mask script passes outerColor and outerAlpha through as given.
        assertEquals("publish('setupMask', {outerColor:'112233',outerAlpha:0.5});",
                JSUtil.setupMask(cutout("{outerColor:'112233',outerAlpha:0.5}")).toString());

        ArrayList<String> ids = new ArrayList<>(Arrays.asList("a", "b"));
        ArrayList<CutoutConfig> cutouts = new ArrayList<>(Arrays.asList(plain, plain));
        ArrayList<VisualFeedbackConfig> feedbacks = new ArrayList<>(Arrays.asList(new VisualFeedbackConfig(), feedback()));
        ArrayList<Rect> rects = new ArrayList<>(Arrays.asList(new Rect(0, 0, 20, 20), new Rect(20, 20, 40, 40)));
        String serial = JSUtil.setupSerialConfig(context, ids, cutouts, feedbacks, rects).toString();
        // A plain cutout has no feedbackStrokeColor, so entry a closes right after strokeWidth; in
        // the serial script only the first entry is visible.
        assertTrue(serial, serial.contains("strokeWidth:4,},{id:'b',visible:false, scanFeedback:{animation:'FADE',"));
        // The second rect (20, 20, 40, 40) is halved to left 10, top 10, right 20, bottom 20.
        assertTrue(serial, serial.endsWith("rect:{bottom:20,top:10,left:10,right:20},cornerRadius:8,strokeColor: 'FFFFFF',strokeWidth:4,}]);"));
        // In the parallel script every entry is visible, b included.
        assertTrue(JSUtil.setupParallelConfig(context, ids, cutouts, feedbacks, rects).toString().contains("{id:'b',visible:true, "));

        // Feedback rects are halved without rounding: (20, 101, 120, 151) gives x 10.0, y 50.5,
        // width 50.0 and height 25.0; an empty list gives null, so no script is sent.
        assertEquals("publish('updateFeedback', {'c1': [ {y:50.5, x:10.0, width:50.0, height:25.0}] });",
                JSUtil.updateFeedback(new ArrayList<>(Collections.singletonList(new RectF(20, 101, 120, 151))), context, "c1").toString());
        assertNull(JSUtil.updateFeedback(new ArrayList<>(), context, "c1"));

        // Eight points (0,4) to (14,4) become (0,2) to (7,2) after halving, and are sent in groups
        // of four, each group with its own points array.
        ArrayList<PointF> points = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            points.add(new PointF(2 * i, 4));
        }
        assertEquals("publish('setupCutouts', [{id:'c1',visible:true}]); publish('updateFeedback', { 'c1':["
                        + "{points: [[0.0,2.0],[1.0,2.0],[2.0,2.0],[3.0,2.0],]},{points: [[4.0,2.0],[5.0,2.0],[6.0,2.0],[7.0,2.0],]},]});",
                JSUtil.updateFeedbackShape(points, context, "c1").toString());
        // Two points use the other form: one points array with no trailing commas.
        assertEquals("publish('setupCutouts', [{id:'c1',visible:true}]); publish('updateFeedback', { 'c1': [{ points: [[0.0,2.0],[1.0,2.0]]}]});",
                JSUtil.updateFeedbackShape(points.subList(0, 2), context, "c1").toString());
        // the last group closes after the last point, a short one too
        assertTrue(JSUtil.updateFeedbackShape(points.subList(0, 5), context, "c1").toString().endsWith(
                "[3.0,2.0],]},{points: [[4.0,2.0],]},]});"));
    }

    @Test
    public void webViewScripts() throws Exception {
        AnylineWebView webView = new AnylineWebView(context);
        // Rect (100, 200, 300, 400) is sent as left 50, top 100, bottom 200, but right 146; offset
        // x 3 passes through while y stays 0, and '90%' comes back as "90.0%" next to the default
        // "80.0%" height limit.
        assertEquals("\"cornerRadius\": 8,\"strokeColor\": 'FFFFFF',\"strokeWidth\": 4,\"outerAlpha\": '000000',"
                        + "\"offset\": {\"x\": 3,\"y\": 0},\"maxWidthPercent\": \"90.0%\",\"maxHeightPercent\": \"80.0%\","
                        + "\"rect\": {\"left\": 50,\"top\": 100,\"right\": 146,\"bottom\": 200}",
                webView.setCutoutRect(new Rect(100, 200, 300, 400), cutout("{offset:{x:3},maxWidthPercent:'90%'}")).toString());

        webView.setUIVisualFeedbackConfig(feedback());
        // The feedback stroke width 2 is sent as 4 and its cornerRadius 3 as 6 under
        // "cornerRadius", while visualFeedbackCornerRadius keeps 3.
        assertEquals("\"visualFeedbackStrokeWidth\": 4,\"visualFeedbackRedrawTimeout\": 100,\"visualFeedbackStrokeColor\": \"0099FF\","
                        + "\"visualFeedbackAnimationDuration\": 250,\"visualFeedbackAnimation\": 1,\"feedbackStyle\": 1,\"cornerRadius\": 6,"
                        + "\"visualFeedbackFillColor\": \"220099FF\",\"visualFeedbackCornerRadius\": 3",
                webView.getUIVisualFeedbackConfig().toString());
        // Document points are halved: (10, 20) becomes (5.0, 10.0).
        assertEquals("al_polygon([[5.0,10.0],[15.0,20.0]]);",
                webView.drawDocument(Arrays.asList(new PointF(10, 20), new PointF(30, 40))));

        // boxes: scaled by cutoutScale * extraScale, moved to the cutout plus the crop offset, one px out on each side
        webView.setCutoutInfo(new Rect(100, 50, 600, 350), 2f, 3, 4);
        Vector_Contour contours = new Vector_Contour(Arrays.asList(
                new Contour(new io.anyline.opencv.core.Rect(10, 20, 30, 40)), new Contour(new io.anyline.opencv.core.Rect(0, 0, 5, 5))));
        assertEquals("al_loadSquares([[61.0, 46.5, 31.0, 41.0], [51.0, 26.5, 6.0, 6.0], []]);", webView.updateContours(contours, 1f));
        // the shape: shapeRect offset, then the scale, then the cutout origin and offset
        assertEquals("publish('updateFeedback', { 'a': [{ points :[[66.5,53.0]]}] });",
                webView.updateShape(Collections.singletonList(new PointF(10, 20)), new io.anyline.opencv.core.Rect(5, 6, 1, 1), 1f));
        webView.setUIVisualFeedbackConfig(new VisualFeedbackConfig());
        // With the default feedback config, contours give no script at all.
        assertNull(webView.updateContours(contours, 1f));
        // an empty shape gives an empty outline
        assertEquals("publish('updateFeedback', { 'a': [{ points :[]}] });", webView.updateShape(new ArrayList<>(), null, 1f));
        assertEquals("al_polygon([]);", webView.setAnimatableShapeRelativeToCutoutREACT(new ArrayList(), new ArrayList<>()));
    }

    /** A 500x1000 frame fills a 1000x1000 view at scale 2; its middle 1000x1000 is visible. */
    private CutoutRect rect(String config) throws JSONException {
        CutoutRect rect = new CutoutRect(context, cutout(config));
        // The frame scaled by 2 is 1000x2000 in view pixels, so 500 image rows lie outside the
        // visible view.
        rect.calcCutOutAndImageCropBounds(1000, 1000, 500, 1000, 0);
        return rect;
    }

    @Test
    public void cutoutRectGeometry() throws Exception {
        CutoutRect center = rect("{ratioFromSize:{width:2,height:1},cropPadding:{x:10,y:20}}");
        // A 2:1 cutout of 800x400 centred in the 1000x1000 view; on the image its view rect is
        // halved and moved down by 250, the rows hidden above, giving (50, 400, 450, 600), and the
        // cropPadding of 10 and 20 widens that to (40, 380, 460, 620).
        assertEquals(new Rect(100, 300, 900, 700), center.rectOnVisibleView);
        assertEquals(new Rect(40, 380, 460, 620), center.rectOnImage);
        // The crop offsets are that padding in view pixels, negated: 10*2 gives -20 and 20*2 gives
        // -40.
        assertEquals(-20, center.getCutoutCropOffsetOnViewX());
        assertEquals(-40, center.getCutoutCropOffsetOnViewY());

        CutoutRect top = rect("{ratioFromSize:{width:2,height:1},alignment:'top',offset:{y:10}}");
        // Offset y 10 becomes 20 view pixels; top alignment maps to the image's first rows, so
        // view top 20 becomes image top 10.
        assertEquals(new Rect(100, 20, 900, 420), top.rectOnVisibleView);
        assertEquals(new Rect(50, 10, 450, 210), top.rectOnImage);
        CutoutRect bottom = rect("{width:300,ratioFromSize:{width:2,height:1},alignment:'bottom'}");
        // width 300 becomes 600 view pixels; the cutout sits on the bottom edge, and bottom
        // alignment maps to the image's last rows, so view 700 to 1000 becomes image 850 to 1000.
        assertEquals(new Rect(200, 700, 800, 1000), bottom.rectOnVisibleView);
        assertEquals(new Rect(100, 850, 400, 1000), bottom.rectOnImage);
        // the height limit narrows a tall cutout; an offset cannot push it out of the visible frame
        assertEquals(new Rect(375, 250, 625, 750),
                rect("{ratioFromSize:{width:1,height:2},maxHeightPercent:'50%'}").rectOnVisibleView);
        // Offset x 1000 moves the 800-wide cutout only until its right edge reaches 1000, so it
        // spans 200 to 1000.
        assertEquals(new Rect(200, 300, 1000, 700),
                rect("{ratioFromSize:{width:2,height:1},offset:{x:1000}}").rectOnVisibleView);
    }
}
