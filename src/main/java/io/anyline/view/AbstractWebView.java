/*
 * Maps shapes and rectangles from camera-image coordinates into this WebView's on-screen pixel
 * space and turns them into JavaScript call strings. Each coordinate is divided by the display
 * density before it is written. Every mapping uses the same chain: add a shapeRect offset when one
 * is set, multiply by cutoutScale and a resize factor, then add the cutout's left/top and the
 * cutout offsets. setCutoutInfo supplies the cutout values and updateShape supplies shapeRect and
 * resizeScale, and both keep their values for later calls. The methods only return the script text
 * and never run it; getUIVisualFeedbackConfig and setCutoutRect build key/value fragments from
 * config objects.
 */
package io.anyline.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import at.nineyards.anyline.core.Vector_Contour;
import at.nineyards.anyline.core.Vector_SevenSegmentContour;

import io.anyline.camera.VisualFeedbackConfig;
import io.anyline.util.DimensUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWebView extends WebView {


    /**
     * Read by getUIVisualFeedbackConfig and the updateContours variants, so it must be set, by the
     * three-argument constructor or setUIVisualFeedbackConfig, before they run.
     */
    protected VisualFeedbackConfig visualFeedbackConfig;

    /**
     * Multiplier in the point-mapping chain after cutoutScale; updateShape overwrites it with its
     * resizeFactor, and that value then applies to every later point mapping.
     */
    protected float resizeScale = 1;
    private   Rect                  cutoutRect;
    /**
     * Stays 0 until setCutoutInfo runs, and while it is 0 the scale step collapses every point to
     * the origin before the cutout offset is added.
     */
    private   float                 cutoutScale;
    private   int                   cutoutOffsetX;
    private   int                   cutoutOffsetY;
    /**
     * Scratch list reused by getViewRelativePointListFromCutoutRelativeShape; each call clears and
     * refills it.
     */
    private   List<AnimatablePointF> shapePoints;
    private   List<AnimatablePointF> updatedShapePoints;
    /**
     * Offset added before scaling, set only by updateShape and kept for every later shape and
     * rectangle mapping until updateShape replaces it.
     */
    private   io.anyline.opencv.core.Rect shapeRect = null;

    /**
     * Leaves visualFeedbackConfig and both point lists unset.
     */
    public AbstractWebView(Context context) {
        super(context);
    }


    public AbstractWebView(Context context, VisualFeedbackConfig visualFeedbackConfig, float resizeScale) {
        super(context);
        this.resizeScale = resizeScale;
        this.visualFeedbackConfig = visualFeedbackConfig;
        shapePoints = new ArrayList<>();
        updatedShapePoints = new ArrayList<>();
    }

    /**
     * Builds an al_polygon call from the points as given, with no cutout mapping, only the density
     * division. For points (100,50) and (200,50) at density 2 it returns
     * al_polygon([[50.0,25.0],[100.0,25.0]]);.
     */
    public String drawDocument(List<PointF> shape) {
        String jsDraw = "al_polygon([";
        for (PointF shapePoint : shape) {
            jsDraw = jsDraw.concat("[")
                    .concat(String.valueOf(shapePoint.x / getContext().getResources().getDisplayMetrics().density))
                    .concat(",")
                    .concat(String.valueOf(shapePoint.y / getContext().getResources().getDisplayMetrics().density)
                            .concat("],"));

        }

        // Drops the comma after the last pair; for an empty shape the string ends in "[" instead,
        // so nothing is cut and the result is al_polygon([]);.
        if (jsDraw.endsWith(",")) {
            jsDraw = jsDraw.substring(0, jsDraw.length() - 1);
        }

        jsDraw = jsDraw.concat("]);");
        return jsDraw;
    }

    /**
     * Measures the webView passed in, not this view, against the default display's width.
     */
    public int getScaleWebView(WebView webView) {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        Double screenWidth = new Double(width);

        Double webViewHeight = new Double(webView.getBottom() - webView.getTop());
        // Screen width over view height, times ten, truncated by intValue: 1080 wide and 540 high
        // gives 20. A zero height makes the quotient Infinity, which intValue turns into
        // Integer.MAX_VALUE.
        Double percentage = screenWidth / webViewHeight * 10.0;
        return percentage.intValue();
    }

    /**
     * Returns comma-separated "key": value entries with no surrounding braces, so a caller can
     * embed them in a larger object literal.
     */
    protected StringBuilder getUIVisualFeedbackConfig() {

        StringBuilder config = new StringBuilder();

        config.append("\"visualFeedbackStrokeWidth\": ")
                .append(visualFeedbackConfig.getStrokeWidthInPix(getContext()))
                .append(",");

        config.append("\"visualFeedbackRedrawTimeout\": ")
                .append(visualFeedbackConfig.getRedrawTimeout())
                .append(",");
        config.append("\"visualFeedbackStrokeColor\": ")
                .append("\"")
                .append(visualFeedbackConfig.getStrokeColorString())
                .append("\"")
                .append(",");
        config.append("\"visualFeedbackAnimationDuration\": ")
                .append(visualFeedbackConfig.getAnimationDuration())
                .append(",");
        // The animation entry is written only when a style is set; every other entry is always
        // present.
        if (visualFeedbackConfig.getAnimationStyle() != null) {
            config.append("\"visualFeedbackAnimation\": ")
                    .append(visualFeedbackConfig.getAnimationStyle().getValue())
                    .append(",");
        }

        config.append("\"feedbackStyle\": ")
                .append(visualFeedbackConfig.getFeedbackStyle().getValue())
                .append(",");
        config.append("\"cornerRadius\": ")
                .append(visualFeedbackConfig.getCornerRadiusInPix(getContext()))
                .append(",");
        config.append("\"visualFeedbackFillColor\": ")
                .append("\"")
                .append(visualFeedbackConfig.getFillColorString())
                .append("\"")
                .append(",");
        // Last entry carries no trailing comma, so the fragment ends cleanly wherever the caller
        // closes it.
        config.append("\"visualFeedbackCornerRadius\": ")
                .append(visualFeedbackConfig.getCornerRadiusInDp());

        return config;
    }


    /**
     * Runs the full mapping into the shapePoints field, discards the script string, and copies the
     * results into new PointF objects so the caller never holds the internal list.
     */
    public List<PointF> getViewRelativePointListFromCutoutRelativeShape(List<PointF> shape) {
        setAnimatableShapeRelativeToCutout(shapePoints, shape);
        List<PointF> result = new ArrayList<>(shapePoints.size());

        for (int i = 0; i < shapePoints.size(); i++) {
            result.add(new PointF(shapePoints.get(i).x, shapePoints.get(i).y));
        }

        return result;
    }

    /**
     * Clears the given list and refills it with copies of the input points, so the caller's shape
     * is left untouched. Example with density 1: point (10,20), shapeRect at (5,5), cutoutScale 2,
     * resizeScale 1.5, cutout left/top (100,200), offsets (3,4) gives (15,25), then (45,75), then
     * (148,279).
     */
    protected String setAnimatableShapeRelativeToCutout(List<AnimatablePointF> animatablePointFList, List<PointF> shape) {
        // fill
        animatablePointFList.clear();
        for (int i = 0; i < shape.size(); i++) {
            animatablePointFList.add(new AnimatablePointF(shape.get(i)));
        }

        // already update shapeRect offset?
        if (shapeRect != null) {
            for (int i = 0; i < animatablePointFList.size(); i++) {
                // The shapeRect coordinates are whole pixels, so the offset adds no fractions.
                animatablePointFList.get(i).setX(animatablePointFList.get(i).x + shapeRect.x);
                animatablePointFList.get(i).setY(animatablePointFList.get(i).y + shapeRect.y);
            }
        }

        // scale
        for (int i = 0; i < animatablePointFList.size(); i++) {
            animatablePointFList.get(i).setX(animatablePointFList.get(i).x * cutoutScale * resizeScale);
            animatablePointFList.get(i).setY(animatablePointFList.get(i).y * cutoutScale * resizeScale);
        }

        // offset
        if (cutoutRect != null) {
            for (int i = 0; i < animatablePointFList.size(); i++) {
                animatablePointFList.get(i).setX(animatablePointFList.get(i).x + cutoutRect.left + cutoutOffsetX);
                animatablePointFList.get(i).setY(animatablePointFList.get(i).y + cutoutRect.top + cutoutOffsetY);
            }
        }

        // bounding box of all points in the shape
        float minX = Float.MAX_VALUE;
        // Starts at the most negative float, not Float.MIN_VALUE, because Float.MIN_VALUE is the
        // smallest positive value and would beat every negative coordinate.
        float maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;

        for (PointF animatablePointF : animatablePointFList) {
            minX = animatablePointF.x < minX ? animatablePointF.x : minX;
            maxX = animatablePointF.x > maxX ? animatablePointF.x : maxX;
            minY = animatablePointF.y < minY ? animatablePointF.y : minY;
            maxY = animatablePointF.y > maxY ? animatablePointF.y : maxY;
        }

        // The output has the form publish('updateFeedback', { 'a': [{ points :[[x,y],...]}] });
        // with each coordinate divided by density.
        String jsDraw = "publish('updateFeedback', { 'a': [{ points :[";

        for (PointF shapePoint : animatablePointFList) {
            jsDraw = jsDraw.concat("[")
                    .concat(String.valueOf(shapePoint.x / getContext().getResources().getDisplayMetrics().density))
                    .concat(",")
                    .concat(String.valueOf(shapePoint.y / getContext().getResources().getDisplayMetrics().density)
                            .concat("],"));

        }

        if (jsDraw.endsWith(",")) {
            jsDraw = jsDraw.substring(0, jsDraw.length() - 1);
        }

        jsDraw = jsDraw.concat("]}] });");

        return jsDraw;
    }


    /**
     * Applies the same fill, shapeRect, scale and cutout steps as
     * setAnimatableShapeRelativeToCutout, but emits an al_polygon call in the form drawDocument
     * uses.
     */
    protected String setAnimatableShapeRelativeToCutoutREACT(List<AnimatablePointF> animatablePointFList, List<PointF> shape) {
        // fill
        animatablePointFList.clear();
        for (int i = 0; i < shape.size(); i++) {
            animatablePointFList.add(new AnimatablePointF(shape.get(i)));
        }

        // already update shapeRect offset?
        if (shapeRect != null) {
            for (int i = 0; i < animatablePointFList.size(); i++) {
                animatablePointFList.get(i).setX(animatablePointFList.get(i).x + shapeRect.x);
                animatablePointFList.get(i).setY(animatablePointFList.get(i).y + shapeRect.y);
            }
        }

        // scale
        for (int i = 0; i < animatablePointFList.size(); i++) {
            animatablePointFList.get(i).setX(animatablePointFList.get(i).x * cutoutScale * resizeScale);
            animatablePointFList.get(i).setY(animatablePointFList.get(i).y * cutoutScale * resizeScale);
        }

        // offset
        if (cutoutRect != null) {
            for (int i = 0; i < animatablePointFList.size(); i++) {
                animatablePointFList.get(i).setX(animatablePointFList.get(i).x + cutoutRect.left + cutoutOffsetX);
                animatablePointFList.get(i).setY(animatablePointFList.get(i).y + cutoutRect.top + cutoutOffsetY);
            }
        }

        // bounding box of all points in the shape
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;

        for (PointF animatablePointF : animatablePointFList) {
            minX = animatablePointF.x < minX ? animatablePointF.x : minX;
            maxX = animatablePointF.x > maxX ? animatablePointF.x : maxX;
            minY = animatablePointF.y < minY ? animatablePointF.y : minY;
            maxY = animatablePointF.y > maxY ? animatablePointF.y : maxY;
        }

        String jsDraw = "al_polygon([";

        for (PointF shapePoint : animatablePointFList) {
            jsDraw = jsDraw.concat("[")
                    .concat(String.valueOf(shapePoint.x / getContext().getResources().getDisplayMetrics().density))
                    .concat(",")
                    .concat(String.valueOf(shapePoint.y / getContext().getResources().getDisplayMetrics().density)
                            .concat("],"));

        }

        if (jsDraw.endsWith(",")) {
            jsDraw = jsDraw.substring(0, jsDraw.length() - 1);
        }

        jsDraw = jsDraw.concat("]);");

        return jsDraw;
    }


    /**
     * Stores the values every mapping method reads; the Rect is kept by reference, not copied.
     */
    public void setCutoutInfo(Rect cutoutRect, float cutoutScale, int cutoutOffsetX, int cutoutOffsetY) {
        this.cutoutRect = cutoutRect;
        this.cutoutScale = cutoutScale;
        this.cutoutOffsetX = cutoutOffsetX;
        this.cutoutOffsetY = cutoutOffsetY;
    }

    /**
     * Uses the cutoutRect argument rather than the stored field. Colors are quoted with single
     * quotes, and the max percentages are written as quoted strings ending in %.
     */
    protected StringBuilder setCutoutRect(Rect cutoutRect, CutoutConfig cutoutConfig) {

        StringBuilder jsCall = new StringBuilder();
        jsCall.append("\"cornerRadius\": ").append(cutoutConfig.getCornerRadiusInPix(getContext()))
                .append(",");
        jsCall.append("\"strokeColor\": ").append("'").append(cutoutConfig.getCutoutStrokeColorString()).append("',");
        jsCall.append("\"strokeWidth\": ").append(cutoutConfig.getCutoutStrokeWidthInPix(getContext()))
                .append(",");
        jsCall.append("\"outerAlpha\": ").append("'").append(cutoutConfig.getCutoutOuterColorString())
                .append("',");
        jsCall.append("\"offset\": ");
        jsCall.append("{");
        jsCall.append("\"x\": ").append(cutoutConfig.getOffsetX()).append(",");
        jsCall.append("\"y\": ").append(cutoutConfig.getOffsetY());
        jsCall.append("},");

        jsCall.append("\"maxWidthPercent\": ");
        jsCall.append("\"").append(cutoutConfig.getMaxWidthPercent()).append("%\"");
        jsCall.append(",");

        jsCall.append("\"maxHeightPercent\": ");
        jsCall.append("\"").append(cutoutConfig.getMaxHeightPercent()).append("%\"");
        jsCall.append(",");

        jsCall.append("\"rect\": ");
        jsCall.append("{");
        // Each edge is turned into density-independent units and rounded; left 300 at density 3
        // becomes 100.
        jsCall.append("\"left\": ").append(Math.round(cutoutRect.left / getContext().getResources().getDisplayMetrics().density)).append(",");

        jsCall.append("\"top\": ").append(Math.round(cutoutRect.top / getContext().getResources().getDisplayMetrics().density)).append(",");

        // Right edge is converted like the others but, before rounding, also reduced by
        // DimensUtil.dpToPx applied to 4.5 divided by density.
        int right = Math.round(cutoutRect.right / getContext().getResources().getDisplayMetrics().density - DimensUtil.dpToPx(getContext(), 4.5F / getContext().getResources().getDisplayMetrics().density));

       jsCall.append("\"right\": ").append(right).append(",");

        jsCall.append("\"bottom\": ").append(Math.round(cutoutRect.bottom / getContext().getResources().getDisplayMetrics().density));
        jsCall.append("}");
        return jsCall;
    }

    /**
     * Writes into animatableRect in place and scales by the resizeFactor argument, not
     * resizeScale. Example: rect x 10, y 20, width 30, height 40, no shapeRect, cutoutScale 2,
     * factor 1 gives 20, 40, 80, 120; a cutout at left 100, top 50 with zero offsets then gives
     * 119, 89, 181, 171.
     */
    public void setRectRelativeToCutout(AnimatableRectF animatableRect, io.anyline.opencv.core.Rect rect, float resizeFactor) {

        animatableRect.left = rect.x;
        animatableRect.top = rect.y;
        animatableRect.right = rect.x + rect.width;
        animatableRect.bottom = rect.y + rect.height;

        // already update shapeRect offset?
        if (shapeRect != null) {
            animatableRect.left += shapeRect.x;
            animatableRect.top += shapeRect.y;
            animatableRect.right += shapeRect.x;
            animatableRect.bottom += shapeRect.y;
        }


        animatableRect.left *= cutoutScale * resizeFactor;
        animatableRect.top *= cutoutScale * resizeFactor;
        animatableRect.right *= cutoutScale * resizeFactor;
        animatableRect.bottom *= cutoutScale * resizeFactor;

        if (cutoutRect != null) {
            // The minus one on left and top and plus one on right and bottom widen the box by two
            // pixels in each direction: the 60-pixel scaled width becomes 62.
            animatableRect.left += (cutoutRect.left - 1) + cutoutOffsetX;
            animatableRect.top += (cutoutRect.top - 1) + cutoutOffsetY;
            animatableRect.right += (cutoutRect.left + 1) + cutoutOffsetX;
            animatableRect.bottom += (cutoutRect.top + 1) + cutoutOffsetY;
        }


    }


    /**
     * The shapeRect parameter shadows the field, so this uses the caller's offset and leaves the
     * stored one unchanged. The returned list is new but holds the same point objects.
     */
    public List<PointF> setShapeRelativeToCutout(List<PointF> shape, io.anyline.opencv.core.Rect shapeRect, float resizeFactor) {

        List<PointF> animatablePointFList = new ArrayList<>();
        for (int i = 0; i < shape.size(); i++) { // copies the references, the points themselves are modified
            animatablePointFList.add(shape.get(i));
        }
        // already update shapeRect offset?
        if (shapeRect != null) {
            for (int i = 0; i < animatablePointFList.size(); i++) {
                animatablePointFList.get(i).set(animatablePointFList.get(i).x + shapeRect.x, animatablePointFList.get(i).y + shapeRect.y);
            }
        }


        // scale
        for (int i = 0; i < animatablePointFList.size(); i++) {
            animatablePointFList.get(i).set(animatablePointFList.get(i).x * cutoutScale * resizeFactor, animatablePointFList.get(i).y * cutoutScale * resizeFactor);
        }

        // offset
        if (cutoutRect != null) {
            for (int i = 0; i < animatablePointFList.size(); i++) {
                animatablePointFList.get(i).set(animatablePointFList.get(i).x + cutoutRect.left + cutoutOffsetX, animatablePointFList.get(i).y + cutoutRect.top + cutoutOffsetY);
            }
        }

        return animatablePointFList;

    }

    /**
     * Replaces the config read by later feedback calls; the returned builder is always empty.
     */
    protected StringBuilder setUIVisualFeedbackConfig(VisualFeedbackConfig config) {
        visualFeedbackConfig = config;

        return new StringBuilder();
    }

    /**
     * Stores the offset and factor in fields before mapping, so they also shape every later
     * mapping, then maps into updatedShapePoints and returns the publish script.
     */
    public String updateShape(List<PointF> detectedDocShape, io.anyline.opencv.core.Rect altShapeRect, float resizeFactor) {
        shapeRect = altShapeRect;
        resizeScale = resizeFactor;
        return setAnimatableShapeRelativeToCutout(updatedShapePoints, detectedDocShape);
    }

    public String updateContours(Vector_SevenSegmentContour contours, float extraScale) {
        // Returns null when no config is set or the feedback style is RECT.
        if (visualFeedbackConfig != null && visualFeedbackConfig.getFeedbackStyle() != VisualFeedbackConfig.FeedbackStyle.RECT) {

            ArrayList<RectF> animatableRectList = new ArrayList<>(contours.size());
            for (int i = 0; i < contours.size(); i++) {
                io.anyline.opencv.core.Rect boundingRect = contours.get(i).boundingRect();
                AnimatableRectF animatableRectF = new AnimatableRectF();
                setRectRelativeToCutout(animatableRectF, boundingRect, extraScale);
                animatableRectList.add(animatableRectF);
            }
            String jsCall = "al_loadSquares([[";

            for (RectF rect : animatableRectList) {
                // Each rect is written as "left, top, width, height], [". Two rects give
                // al_loadSquares([[l1, t1, w1, h1], [l2, t2, w2, h2], []]);, while one rect gives
                // al_loadSquares([[]]);.
                if (contours.size() > 1)
                    jsCall = jsCall.concat(String.valueOf(rect.left / getContext().getResources().getDisplayMetrics().density))
                            .concat(", ")
                            .concat(String.valueOf(rect.top / getContext().getResources().getDisplayMetrics().density))
                            .concat(", ")
                            .concat(String.valueOf((rect.right - rect.left) / getContext().getResources().getDisplayMetrics().density))
                            .concat(", ")
                            .concat(String.valueOf((rect.bottom - rect.top) / getContext().getResources().getDisplayMetrics().density))
                            .concat("]")
                            .concat(", ")
                            .concat("[");
            }
            jsCall = jsCall.concat("]]);");
            return jsCall;
        } else {
            return null;
        }
    }

    /**
     * Same mapping as updateContours, but writes each rect as an object with y, x, width and
     * height.
     */
    public String updateContoursREACT(Vector_SevenSegmentContour contours, float extraScale) {
        if (visualFeedbackConfig != null && visualFeedbackConfig.getFeedbackStyle() != VisualFeedbackConfig.FeedbackStyle.RECT) {

            ArrayList<RectF> animatableRectList = new ArrayList<>(contours.size());
            for (int i = 0; i < contours.size(); i++) {
                io.anyline.opencv.core.Rect boundingRect = contours.get(i).boundingRect();
                AnimatableRectF animatableRectF = new AnimatableRectF();
                setRectRelativeToCutout(animatableRectF, boundingRect, extraScale);

                    animatableRectList.add(animatableRectF);
            }


            String jsCall = "publish('updateFeedback', { 'a': [{ ";

            for (RectF rect: animatableRectList) {


                // Each rect adds "y:.., x:.., width:.., height:..},{". One rect gives
                // publish('updateFeedback', { 'a': [{ y:T, x:L, width:W, height:H},{}] });;.
                if(contours.size() >= 1) {
                    jsCall = jsCall.concat("y:")
                            .concat(String.valueOf(rect.top / getContext().getResources().getDisplayMetrics().density))
                            .concat(", x:")
                            .concat(String.valueOf(rect.left / getContext().getResources().getDisplayMetrics().density))
                            .concat(", width:")
                            .concat(String.valueOf((rect.right - rect.left) / getContext().getResources().getDisplayMetrics().density))
                            .concat(", height:")
                            .concat(String.valueOf((rect.bottom - rect.top) / getContext().getResources().getDisplayMetrics().density))
                            .concat("},")
                            .concat("{");


                }            }
            // With no contours there is nothing to publish, so null is returned instead of the
            // opened string.
            if(animatableRectList.size() != 0) {
                jsCall = jsCall.concat("}] });;");
            } else {
                jsCall = null;
            }
            return jsCall;
        } else {
            return null;
        }
    }

    /**
     * Overload for Vector_Contour; it builds the same al_loadSquares string as the seven-segment
     * version.
     */
    public String updateContours(Vector_Contour contours, float extraScale) {
        if (visualFeedbackConfig != null && visualFeedbackConfig.getFeedbackStyle() != VisualFeedbackConfig.FeedbackStyle.RECT) {

            ArrayList<RectF> animatableRectList = new ArrayList<>(contours.size());
            for (int i = 0; i < contours.size(); i++) {
                io.anyline.opencv.core.Rect boundingRect = contours.get(i).boundingRect();
                AnimatableRectF animatableRectF = new AnimatableRectF();
                setRectRelativeToCutout(animatableRectF, boundingRect, extraScale);
                animatableRectList.add(animatableRectF);
            }
            String jsCall = "al_loadSquares([[";

            for (RectF rect: animatableRectList) {
                // Only draw if contours sufficient
                if (contours.size() > 1)
                    jsCall = jsCall.concat(String.valueOf(rect.left / getContext().getResources().getDisplayMetrics().density))
                            .concat(", ")
                            .concat(String.valueOf(rect.top / getContext().getResources().getDisplayMetrics().density))
                            .concat(", ")
                            .concat(String.valueOf((rect.right - rect.left) / getContext().getResources().getDisplayMetrics().density))
                            .concat(", ")
                            .concat(String.valueOf((rect.bottom - rect.top) / getContext().getResources().getDisplayMetrics().density))
                            .concat("]")
                            .concat(", ")
                            .concat("[");

            }
            jsCall = jsCall.concat("]]);");

            return jsCall;
        } else {
            return null;
        }
    }

    /**
     * Overload for Vector_Contour, matching the seven-segment REACT version, including the null
     * result for an empty list.
     */
    public String updateContoursREACT(Vector_Contour contours, float extraScale) {
        if (visualFeedbackConfig != null && visualFeedbackConfig.getFeedbackStyle() != VisualFeedbackConfig.FeedbackStyle.RECT) {

            ArrayList<RectF> animatableRectList = new ArrayList<>(contours.size());
            for (int i = 0; i < contours.size(); i++) {
                io.anyline.opencv.core.Rect boundingRect = contours.get(i).boundingRect();
                AnimatableRectF animatableRectF = new AnimatableRectF();
                setRectRelativeToCutout(animatableRectF, boundingRect, extraScale);
                animatableRectList.add(animatableRectF);
            }

            String jsCall = "publish('updateFeedback', { 'a': [{ ";

                for (RectF rect : animatableRectList) {
                    // Only draw if contours sufficient
                    if (contours.size() >= 1) {
                        jsCall = jsCall.concat("y:")
                                .concat(String.valueOf(rect.top / getContext().getResources().getDisplayMetrics().density))
                                .concat(", x:")
                                .concat(String.valueOf(rect.left / getContext().getResources().getDisplayMetrics().density))
                                .concat(", width:")
                                .concat(String.valueOf((rect.right - rect.left) / getContext().getResources().getDisplayMetrics().density))
                                .concat(", height:")
                                .concat(String.valueOf((rect.bottom - rect.top) / getContext().getResources().getDisplayMetrics().density))
                                .concat("},")
                                .concat("{");
                    }
                }

                if (animatableRectList.size() != 0) {
                    jsCall = jsCall.concat("}] });;");
                } else {
                    jsCall = null;
                }

            return jsCall;
        } else {
            return null;
        }
    }

    /**
     * RectF with setters for the rectangle mappings.
     */
    private class AnimatableRectF extends RectF {

        void setBottom(float bottom) {
            this.bottom = bottom;
        }

        void setLeft(float left) {
            this.left = left;
        }

        /**
         * Grows the box by margin on every side, so margin 2 adds 4 to both width and height.
         */
        void setMargin(int margin) {
            this.left -= margin;
            this.top -= margin;
            this.right += margin;
            this.bottom += margin;
        }

        void setRight(float right) {
            this.right = right;
        }

        void setTop(float top) {
            this.top = top;
        }
    }

    /**
     * PointF that can be built as a copy of another point and then moved with setters.
     */
    private class AnimatablePointF extends PointF {

        /**
         * Copies the coordinates, so later setX and setY calls never touch the source point.
         */
        AnimatablePointF(PointF p) {
            this.x = p.x;
            this.y = p.y;
        }

        float getX() {
            return this.x;
        }

        void setX(float x) {
            this.x = x;
        }

        void setY(float y) {
            this.y = y;
        }

    }


}
