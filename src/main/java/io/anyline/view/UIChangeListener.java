package io.anyline.view;

/**
 * Receives the cutout and feedback changes of a scan view plugin (implemented by the scan view).
 */
public interface UIChangeListener {

    /**
     * The plugin started and its scan delay should be shown.
     */
    void delayScanTime();

    /**
     * Something found in a frame (a contour vector, rect, square, point list or visualization
     * JSON) to draw as feedback for the given plugin.
     */
    void drawVisualFeedback(Object info, String pluginId);

    void onCutoutChanged(CutoutRect cutoutRect);

    /**
     * Shows or hides the cutout of the plugin with the given id.
     */
    void onCutoutVisibility(String pluginId, boolean visible);
}
