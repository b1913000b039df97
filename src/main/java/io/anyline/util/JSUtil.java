/*
 * Builds JavaScript source strings, each a `publish('<topic>', <payload>)` call, that describe
 * scan cutouts, the mask around them and live scan feedback. Every method is static, starts a
 * fresh StringBuilder and shares no state with the others, so calls can come in any order. Pixel
 * geometry from Rect, RectF and PointF is divided by the display density before it is written.
 * Size and color values read from the config objects are written exactly as their getters return
 * them. Most payloads are JavaScript object literals with unquoted keys and single-quoted string
 * values.
 */
package io.anyline.util;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import io.anyline.camera.VisualFeedbackConfig;
import io.anyline.view.CutoutConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless holder of static string builders; it has no fields and is never instantiated by the
 * shown code.
 */
public class JSUtil {


    /**
     * Builds a one-element setupCutouts array for a single cutout that is always marked visible.
     * It combines the cutout style, a nested scanFeedback block and the cutout rectangle converted
     * from pixels.
     */
    public static StringBuilder setupConfig(Context context, String id, CutoutConfig cutoutConfig, VisualFeedbackConfig visualFeedbackConfig, Rect r) {
        // Each edge is an int divided by a float density, so the division is floating point and
        // then rounded to the nearest int; e.g. bottom 301 at density 2.0 gives 150.5, which
        // rounds to 151.
        int bottom = Math.round(r.bottom / (context.getResources().getDisplayMetrics().density));
        int top = Math.round(r.top / (context.getResources().getDisplayMetrics().density));
        int left = Math.round(r.left / (context.getResources().getDisplayMetrics().density));
        int right = Math.round(r.right / (context.getResources().getDisplayMetrics().density));

        StringBuilder sb = new StringBuilder();

        sb.append("publish('setupCutouts', [{");
        sb.append("id:'");
        sb.append(id);
        sb.append("',");
        sb.append("visible:true, ");
        // Any non-null cutout animation style produces the literal 'fade'; the style's own value
        // is never written.
        if (cutoutConfig.getAnimationStyle() != null) {
            sb.append("animation:'");
            sb.append("fade");
            sb.append("',");
        }
        sb.append("scanFeedback:{");

        // Unlike the cutout animation, the feedback animation style is written as returned, inside
        // quotes; when it is null the key is omitted.
        if (visualFeedbackConfig.getAnimationStyle() != null) {
            sb.append("animation:'");
            sb.append(visualFeedbackConfig.getAnimationStyle());
            sb.append("',");
        }

        // Timeout and transition duration are fixed values here and cannot be changed through
        // either config object.
        sb.append("timeout: 1000, ");
        sb.append("transitionDuration:'0.0s', ");

        //feedback details:
        sb.append("strokeWidth:");
        // These feedback sizes come from the config's own pixel getters and are not divided by
        // density, unlike the rect below.
        sb.append(visualFeedbackConfig.getStrokeWidthInPix(context));
        sb.append(",");
        sb.append("cornerRadius:");
        sb.append(visualFeedbackConfig.getCornerRadiusInPix(context));
        sb.append(",");
        sb.append("duration:");
        sb.append(visualFeedbackConfig.getAnimationDuration());
        sb.append(",");
        sb.append("fillColor:'");
        sb.append(visualFeedbackConfig.getFillColorString());
        sb.append("',");
        sb.append("strokeColor:'");
        sb.append(visualFeedbackConfig.getStrokeColorString());
        sb.append("',");
        sb.append("feedbackStyle:'");
        sb.append(visualFeedbackConfig.getFeedbackStyle());
        sb.append("',");

        sb.append("},");

        // The rect carries the density-converted edges computed at the top of the method, in
        // bottom, top, left, right order.
        sb.append("rect:{");
        sb.append("bottom:");
        sb.append(bottom);
        sb.append(",");
        sb.append("top:");
        sb.append(top);
        sb.append(",");
        sb.append("left:");
        sb.append(left);
        sb.append(",");
        sb.append("right:");
        sb.append(right);
        sb.append("},");
        sb.append("cornerRadius:");
        sb.append(cutoutConfig.getCornerRadiusInPix(context));
        sb.append(",");

        sb.append("strokeColor: '");
        sb.append(cutoutConfig.getCutoutStrokeColorString());
        sb.append("',");
        sb.append("strokeWidth:");
        sb.append(cutoutConfig.getCutoutStrokeWidthInPix(context));
        sb.append(",");

        // feedbackStrokeColor is the last key and has no trailing comma; when the color is null
        // the object ends right after strokeWidth's comma.
        if (cutoutConfig.getFeedbackStrokeColorString() != null) {
            sb.append("feedbackStrokeColor:'");
            sb.append(cutoutConfig.getFeedbackStrokeColorString());
            sb.append("'");
        }
        // Closes the single cutout object, the array and the publish call in one literal.
        sb.append("}]);");
        return sb;
    }

    /**
     * generate the javascript string to setup the mask opacity and color.
     *
     * @param cutoutConfig
     * @return
     */
    public static StringBuilder setupMask(CutoutConfig cutoutConfig) {
        // Payload is a plain object, not an array. The color is quoted, and the alpha factor is
        // appended unquoted through StringBuilder's numeric conversion.
        StringBuilder sb = new StringBuilder();
        sb.append("publish('setupMask', {");

        sb.append("outerColor:'");
        sb.append(cutoutConfig.getCutoutOuterColorString());
        sb.append("',");

        sb.append("outerAlpha:");
        sb.append(cutoutConfig.getAlphaFactor());
        sb.append("});");

        return sb;
    }

    /**
     * sets up multiple configurations for subscans
     *
     * @param context
     * @param id
     * @param cutoutConfigArrayList
     * @param feedbackConfigArrayList
     * @param rectArrayList
     * @return
     */
    public static StringBuilder setupParallelConfig(Context context, ArrayList<String> id, ArrayList<CutoutConfig> cutoutConfigArrayList, ArrayList<VisualFeedbackConfig> feedbackConfigArrayList, ArrayList<Rect> rectArrayList) {

        // The four lists are read in parallel by index, driven by the size of the cutout config
        // list. The id, feedback and rect lists need at least that many entries, or get(i) throws
        // IndexOutOfBoundsException. Every cutout is marked visible.
        StringBuilder sb = new StringBuilder();

        /**
         * this enable passing multiple configurations for multiple sub scans
         */
        sb.append("publish('setupCutouts', [");
        // Each iteration opens one object literal; its closing brace is appended by the separator
        // check at the end of the loop or by the final append after it.
        for (int i = 0; i < cutoutConfigArrayList.size(); i++) {
            sb.append("{");
            String cID = id.get(i);
            sb.append("id:'");
            sb.append(cID);
            sb.append("',");
            sb.append("visible:true, ");

            Rect r = rectArrayList.get(i);
            // Same pixel-to-density rounding as in setupConfig, done separately for each cutout's
            // rect.
            int bottom = Math.round(r.bottom / (context.getResources().getDisplayMetrics().density));
            int top = Math.round(r.top / (context.getResources().getDisplayMetrics().density));
            int left = Math.round(r.left / (context.getResources().getDisplayMetrics().density));
            int right = Math.round(r.right / (context.getResources().getDisplayMetrics().density));

            CutoutConfig cutoutConfig = cutoutConfigArrayList.get(i);
            VisualFeedbackConfig visualFeedbackConfig = feedbackConfigArrayList.get(i);

            // As in setupConfig, any non-null cutout animation style is written as 'fade'.
            if (cutoutConfig.getAnimationStyle() != null) {
                sb.append("animation:'");
                sb.append("fade");
                sb.append("',");
            }
            sb.append("scanFeedback:{");

            if (visualFeedbackConfig.getAnimationStyle() != null) {
                sb.append("animation:'");
                sb.append(visualFeedbackConfig.getAnimationStyle());
                sb.append("',");
            }

            sb.append("timeout: 1000, ");
            sb.append("transitionDuration:'0.0s', ");
            //feedback details:

            sb.append("strokeWidth:");
            sb.append(visualFeedbackConfig.getStrokeWidthInPix(context));
            sb.append(",");
            sb.append("cornerRadius:");
            sb.append(visualFeedbackConfig.getCornerRadiusInPix(context));
            sb.append(",");
            sb.append("duration:");
            sb.append(visualFeedbackConfig.getAnimationDuration());
            sb.append(",");
            sb.append("fillColor:'");
            sb.append(visualFeedbackConfig.getFillColorString());
            sb.append("',");
            sb.append("strokeColor:'");
            sb.append(visualFeedbackConfig.getStrokeColorString());
            sb.append("',");
            sb.append("feedbackStyle:'");
            sb.append(visualFeedbackConfig.getFeedbackStyle());
            sb.append("',");

            sb.append("},");

            sb.append("rect:{");
            sb.append("bottom:");
            sb.append(bottom);
            sb.append(",");
            sb.append("top:");
            sb.append(top);
            sb.append(",");
            sb.append("left:");
            sb.append(left);
            sb.append(",");
            sb.append("right:");
            sb.append(right);
            sb.append("},");
            sb.append("cornerRadius:");
            sb.append(cutoutConfig.getCornerRadiusInPix(context));
            sb.append(",");

            sb.append("strokeColor: '");
            sb.append(cutoutConfig.getCutoutStrokeColorString());
            sb.append("',");
            sb.append("strokeWidth:");
            sb.append(cutoutConfig.getCutoutStrokeWidthInPix(context));
            sb.append(",");

            if (cutoutConfig.getFeedbackStrokeColorString() != null) {
                sb.append("feedbackStrokeColor:'");
                sb.append(cutoutConfig.getFeedbackStrokeColorString());
                sb.append("'");
            }

            // Only non-last objects get "},"; e.g. with two configs the output is
            // "[{...},{...}]);" because the last brace comes from the append after the loop.
            if (i != cutoutConfigArrayList.size() -1) {
                sb.append("},");
            }
        }
        // Closes the last cutout object together with the array and the call.
        sb.append("}]);");

        return sb;
    }

    /**
     * sets up multiple configurations for subscans
     *
     * @param context
     * @param id
     * @param cutoutConfigArrayList
     * @param feedbackConfigArrayList
     * @param rectArrayList
     * @return
     */
    public static StringBuilder setupSerialConfig(Context context, ArrayList<String> id, ArrayList<CutoutConfig> cutoutConfigArrayList, ArrayList<VisualFeedbackConfig> feedbackConfigArrayList, ArrayList<Rect> rectArrayList) {

        // Same output as setupParallelConfig except for visibility: only index 0 starts visible
        // and every later cutout is sent with visible:false. The same list-length precondition
        // applies.
        StringBuilder sb = new StringBuilder();

        /**
         * this enable passing multiple configurations for multiple sub scans
         */
        sb.append("publish('setupCutouts', [");
        for (int i = 0; i < cutoutConfigArrayList.size(); i++) {
            sb.append("{");
            String cID = id.get(i);
            sb.append("id:'");
            sb.append(cID);
            sb.append("',");
            // only set the first item to visible:true;
            if(i == 0) {
                sb.append("visible:true, ");
            } else {
                sb.append("visible:false, ");
            }

            // Rect for this index, converted to density units by the same rounding as the other
            // builders.
            Rect r = rectArrayList.get(i);
            int bottom = Math.round(r.bottom / (context.getResources().getDisplayMetrics().density));
            int top = Math.round(r.top / (context.getResources().getDisplayMetrics().density));
            int left = Math.round(r.left / (context.getResources().getDisplayMetrics().density));
            int right = Math.round(r.right / (context.getResources().getDisplayMetrics().density));

            CutoutConfig cutoutConfig = cutoutConfigArrayList.get(i);
            VisualFeedbackConfig visualFeedbackConfig = feedbackConfigArrayList.get(i);

            // Any non-null style again becomes the fixed 'fade' animation.
            if (cutoutConfig.getAnimationStyle() != null) {
                sb.append("animation:'");
                sb.append("fade");
                sb.append("',");
            }
            sb.append("scanFeedback:{");

            if (visualFeedbackConfig.getAnimationStyle() != null) {
                sb.append("animation:'");
                sb.append(visualFeedbackConfig.getAnimationStyle());
                sb.append("',");
            }

            sb.append("timeout: 1000, ");
            sb.append("transitionDuration:'0.0s', ");
            //feedback details:

            sb.append("strokeWidth:");
            sb.append(visualFeedbackConfig.getStrokeWidthInPix(context));
            sb.append(",");
            sb.append("cornerRadius:");
            sb.append(visualFeedbackConfig.getCornerRadiusInPix(context));
            sb.append(",");
            sb.append("duration:");
            sb.append(visualFeedbackConfig.getAnimationDuration());
            sb.append(",");
            sb.append("fillColor:'");
            sb.append(visualFeedbackConfig.getFillColorString());
            sb.append("',");
            sb.append("strokeColor:'");
            sb.append(visualFeedbackConfig.getStrokeColorString());
            sb.append("',");
            sb.append("feedbackStyle:'");
            sb.append(visualFeedbackConfig.getFeedbackStyle());
            sb.append("',");

            sb.append("},");

            sb.append("rect:{");
            sb.append("bottom:");
            sb.append(bottom);
            sb.append(",");
            sb.append("top:");
            sb.append(top);
            sb.append(",");
            sb.append("left:");
            sb.append(left);
            sb.append(",");
            sb.append("right:");
            sb.append(right);
            sb.append("},");
            sb.append("cornerRadius:");
            sb.append(cutoutConfig.getCornerRadiusInPix(context));
            sb.append(",");

            sb.append("strokeColor: '");
            sb.append(cutoutConfig.getCutoutStrokeColorString());
            sb.append("',");
            sb.append("strokeWidth:");
            sb.append(cutoutConfig.getCutoutStrokeWidthInPix(context));
            sb.append(",");

            if (cutoutConfig.getFeedbackStrokeColorString() != null) {
                sb.append("feedbackStrokeColor:'");
                sb.append(cutoutConfig.getFeedbackStrokeColorString());
                sb.append("'");
            }

            // Separator between cutout objects; the final object is closed by the append after the
            // loop.
            if (i != cutoutConfigArrayList.size() -1) {
                sb.append("},");
            }
        }
        sb.append("}]);");

        return sb;
    }

    /**
     * generate the javascript string that sets a delay (and an inactive stroke color) for the given cutout;
     * nothing is set if the time is NaN or 0
     *
     * @param time
     * @param id
     * @return
     */
    public static StringBuilder setupDelayTime(double time, String id) {
        // Targets an existing cutout by id only; no geometry, style or visibility is written.
        StringBuilder sb = new StringBuilder();

        sb.append("publish('setupCutouts', [{");
        sb.append("id:'");
        sb.append(id);
        sb.append("',");

        // When the guard fails the payload is just the id, e.g. "[{id:'a',}]". Otherwise the delay
        // is written through Double's string form, so 2 becomes "2.0".
        if(!Double.isNaN(time) && time != 0){
            // The inactive stroke color is a constant string and not taken from any config.
            sb.append("inactiveStrokeColor:'99c4c4c4',");
            sb.append("delay:");
            sb.append(time);
        }
        sb.append("}]);");
        return sb;
    }

    /**
     * Sends only the id and a visibility flag, so other properties of the cutout are not touched
     * by this payload.
     */
    public static StringBuilder updateCutout(String id, boolean visible) {
        StringBuilder sb = new StringBuilder();
        sb.append("publish('setupCutouts', [{");
        sb.append("id:'");
        sb.append(id);
        sb.append("',");
        // The boolean is concatenated into its text form, giving "visible: true," or "visible:
        // false,".
        sb.append("visible: " + visible + ",");
        sb.append("},]);");
        return sb;
    }

    /**
     * Returns three distinct results. A null list gives an empty builder, an empty list gives
     * null, and otherwise it gives an updateFeedback payload keyed by id, holding an array of {y,
     * x, width, height} objects. Callers must handle both the null and the empty case.
     */
    public static StringBuilder updateFeedback(ArrayList<RectF> rects, Context context, String id) {
        StringBuilder sb = new StringBuilder();
        if (rects == null) {
            return sb;
        }
        sb.append("publish('updateFeedback', {");
        sb.append("'" + id + "': [ ");

        int rect_count = rects.size();
        if (rect_count == 0) {
            // The empty-list case replaces the builder with null; the size check further down then
            // skips the closing append, so null is returned.
            sb = null;
        } else {
                for (RectF rects_ : rects) {
                    if (rects.size() >= 1) {
                        sb.append("{");

                        sb.append("y:");
                        // Values are floats divided by density and printed with String.valueOf;
                        // e.g. top 100 at density 2.0 gives "50.0". Width and height are right
                        // minus left and bottom minus top, converted the same way.
                        sb.append(String.valueOf(rects_.top / (context.getResources().getDisplayMetrics().density)));
                        sb.append(", x:");
                        sb.append(String.valueOf(rects_.left / (context.getResources().getDisplayMetrics().density)));
                        sb.append(", width:");
                        sb.append(String.valueOf((rects_.right - rects_.left) / (context.getResources().getDisplayMetrics().density)));
                        sb.append(", height:");
                        sb.append(String.valueOf((rects_.bottom - rects_.top) / (context.getResources().getDisplayMetrics().density)));

                        sb.append("},");
                    }
                }

                //remove last comma
                sb.setLength(sb.length() - 1);

        }

        if (rects.size() == 0) {

        } else {
            // Runs only for a non-empty list, after the trailing comma of the last rect object has
            // been removed.
            sb.append("] });");
        }
        return sb;
    }

    /**
     * Null or empty input gives an empty builder, not null as in updateFeedback. Otherwise the
     * output is two publish calls: one that makes the cutout visible, then one that sends the
     * points as arrays of [x, y] pairs in density units.
     */
    public static StringBuilder updateFeedbackShape(List<PointF> points, Context context, String id) {
        StringBuilder sb = new StringBuilder();
        if (points == null) {
            return sb;
        } else if (points.size() == 0) {
            return sb;
        } else if (points.size() > 4) {
            sb.append("publish('setupCutouts', [{id:'" + id + "',visible:true}]);" );
            sb.append(" publish('updateFeedback', { ");
            sb.append("'" + id + "':[");
            for (int i = 0; i < points.size(); i++) {
                // A new group opens at indices 0, 4, 8 and so on; e.g. six points give two groups,
                // with indices 0 to 3 in the first and 4 to 5 in the second.
                if (i % 4 == 0) {
                    sb.append("{points: [");
                }
                int points_count = points.size();
                if (points_count == 0) {
                    sb = null;
                } else {

                    sb.append("[");
                    sb.append(String.valueOf(points.get(i).x / (context.getResources().getDisplayMetrics().density)));
                    sb.append(",");
                    // The y value is joined to "]," before String.valueOf, which passes the
                    // already built string through unchanged.
                    sb.append(String.valueOf(points.get(i).y / (context.getResources().getDisplayMetrics().density) + "],"));

                    // The group closes after every fourth point (indices 3, 7, and so on) and
                    // after the last point. The comma after the last point of a group stays
                    // inside its array.
                    if ((i+1) % 4 == 0 || i == points.size() - 1) {
                        sb.append("]},");
                    }
                }

            }
            // Closes the outer group array, the id-keyed object and the call.
            sb.append("]});");
            return sb;
        } else {

            // With one to four points, all of them go into a single points group.
            sb.append("publish('setupCutouts', [{id:'" + id + "',visible:true}]);" );
            sb.append(" publish('updateFeedback', { ");
            sb.append("'" + id + "': [{ points: [");


            int points_count = points.size();
            if (points_count == 0) {
                sb = null;
            } else {

                for (PointF points_ : points) {
                    sb.append("[");
                    sb.append(String.valueOf(points_.x / (context.getResources().getDisplayMetrics().density)));
                    sb.append(",");
                    sb.append(String.valueOf(points_.y / (context.getResources().getDisplayMetrics().density) + "],"));
                }

                // Drops the comma after the last pair so that two points give "[x0,y0],[x1,y1]"
                // before the closing brackets are appended.
                sb.setLength(sb.length() - 1);
                sb.append("]}]});");
            }

        }
        return sb;
    }

    /**
     * Updates only the fill and stroke colors of a cutout's scanFeedback, and also forces the
     * cutout visible. Other feedback settings such as stroke width or animation are not part of
     * this payload.
     */
    public static StringBuilder updateDocumentColorsFeedback(VisualFeedbackConfig feedbackConfig, String id) {
        StringBuilder sb = new StringBuilder();
        sb.append("publish('setupCutouts', [{");
        sb.append("id:'");
        sb.append(id);
        sb.append("',");
        sb.append("visible:true, ");
        sb.append("scanFeedback:{");

        sb.append("fillColor:'");
        sb.append(feedbackConfig.getFillColorString());
        sb.append("',");
        sb.append("strokeColor:'");
        sb.append(feedbackConfig.getStrokeColorString());
        sb.append("',");

        sb.append("}},]);");
        return sb;

    }
}
