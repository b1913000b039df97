package io.anyline.view;

import android.content.Context;
import android.graphics.RectF;

import at.nineyards.anyline.core.RunFailure;

import io.anyline.AnylineDebugListener;
import io.anyline.ImageProvider;
import io.anyline.plugin.ScanInfoListener;
import io.anyline.plugin.ScanResult;
import io.anyline.plugin.ScanResultListener;
import io.anyline.plugin.ScanRunSkippedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * base class for scanViewPlugins. also handles changes from and to the ui
 */
public abstract class AbstractBaseScanViewPlugin<ResultType extends ScanResult> {

    AbstractBaseScanViewPlugin() {}

    /**
     * initiates the listeners for the scan view
     */
    protected abstract void setupListenersForScanView();

    /**
     * sets the image provider that should be used for processing
     */
    public abstract void setImageProvider(ImageProvider imageProvider);

    /**
     * re-set all the delay time that should be applied before scanning
     */
    public abstract void setDelayScanTime();



    /**
     * stops scanning
     */
    public abstract void stop();

    /**
     * starts scanning
     */
    public abstract void start();

    /**
     * sets the library result listener to the {@link io.anyline.plugin.AbstractScanPlugin} (wrapped or single)
     */
    public abstract void addScanResultListener(ScanResultListener<ResultType> scanResultListener);

    /**
     * removes the library result listener from the {@link io.anyline.plugin.AbstractScanPlugin} (wrapped or single)
     */
    public abstract void removeScanResultListener(ScanResultListener<ResultType> scanResultListener);

    /**
     * sets the library ScanInfo listener to the {@link io.anyline.plugin.AbstractScanPlugin} (wrapped or single)
     */
    public abstract void addScanInfoListener(ScanInfoListener scanInfoListener);

    /**
     * removes the library ScanInfo listener from the {@link io.anyline.plugin.AbstractScanPlugin} (wrapped or single)
     */
    public abstract void removeScanInfoListener(ScanInfoListener scanInfoListener);

    /**
     * sets the library RunSkipped listener to the {@link io.anyline.plugin.AbstractScanPlugin} (wrapped or single)
     */
    public abstract void addScanRunSkippedListener(ScanRunSkippedListener resultListener);

    /**
     * removes the library RunSkipped listener from the {@link io.anyline.plugin.AbstractScanPlugin} (wrapped or single)
     */
    public abstract void removeScanRunSkippedListener(ScanRunSkippedListener resultListener);

    /**
     * Computes the cutout from screen and camera sizes and hands the resulting image crop to the
     * scan plugin.
     */
    public abstract void calcCutOutAndImageCropBounds(Context context,int screenWidth, int screenHeight, int cameraWidth, int cameraHeight,float scale);

    public abstract void setCropRect(RectF cropRect);

    public abstract void setCancelOnResult(boolean cancelOnResult);
    protected abstract void setCancelOnResult();

    protected abstract CutoutRect getCutoutRect();

    /**
     * Lets callers treat single and composite view plugins alike as a flat list.
     */
    public abstract ArrayList<AbstractScanViewPlugin> getAllScanViewPlugins();

    public abstract String getId();

    /**
     * notify change listeners about draw methods
     * that user has to delay next scan
     */
    protected void notifyDelayListener() {
        // Tells every registered UI listener to delay its next scan; called when scanning starts.
        for (UIChangeListener moduleUIChangeListener : uiChangeListeners) {
            moduleUIChangeListener.delayScanTime();
        }
    }

    /**
     * notify change listeners about draw methods
     */
    protected void notifyScanFeedbackChange(Object info, String pluginId) {
        // Every branch makes the same drawVisualFeedback call, so every info type reaches every
        // listener unchanged whatever its class.
        for (UIChangeListener moduleUIChangeListener : uiChangeListeners) {
            if (info instanceof io.anyline.opencv.core.Rect) {
                moduleUIChangeListener.drawVisualFeedback(info, pluginId);
            } else if (info instanceof CutoutRect) {
                moduleUIChangeListener.drawVisualFeedback(info, pluginId);
            } else {
                moduleUIChangeListener.drawVisualFeedback(info, pluginId);
            }
        }
    }

    /**
     * notify change listeners about draw methods
     */
    protected void notifyUIChangeListener(Object info, String... pluginId) {
        for (UIChangeListener moduleUIChangeListener : uiChangeListeners) {
            // A Boolean with a plugin id toggles that plugin's cutout visibility, then also falls
            // through to the drawVisualFeedback branch below, since the id is present.
            if (info instanceof Boolean && pluginId.length != 0) {
                moduleUIChangeListener.onCutoutVisibility(pluginId[0], (Boolean) info);
            }
            // A CutoutRect is treated as a cutout change only when no plugin id is given; with an
            // id it is drawn as visual feedback instead.
            if (info instanceof CutoutRect && pluginId.length == 0) {
              moduleUIChangeListener.onCutoutChanged((CutoutRect) info);
            } else if (pluginId.length != 0 && pluginId[0] != null) {
                moduleUIChangeListener.drawVisualFeedback(info, pluginId[0]);
            }
        }
    }

    /**
     * Shared by all subclasses; listeners are notified in insertion order.
     */
    final List<UIChangeListener> uiChangeListeners = new ArrayList<>();
    /**
     * add changes listener to view. view will create all defined visual feedbacks
     */
    public abstract void addUIConfigChangedListener(UIChangeListener uiChangeListener);

    /**
     * remove listener from view
     */
    public abstract void removeUIConfigChangedListener(UIChangeListener uiChangeListener);

    /**
     * Holds no value of its own here; the single-plugin subclass reads and writes the flag through
     * its config instead.
     */
    protected boolean cancelOnResult;
    public abstract boolean getCancelOnResult();

    /**
     * Defaults to null, so callers must handle a subclass that has no config.
     */
    protected ScanViewPluginConfig getScanViewPluginConfig(){return null;};

    private AnylineDebugListener debugListener;

    /**
     * Notify the library debug listener of the run skipped.
     *
     * @param failure The failed run.
     */
    protected void reportDebugRunSkipped(RunFailure failure) {
        // Debug reporting is optional; with no listener set, skipped runs are silently ignored.
        if(null != debugListener) {
            debugListener.onRunSkipped(failure);
        }
    }

    /**
     * Report a debugging variable to the debug listener.
     *
     * @param name The name of the context variable.
     * @param value The value object of the context variable.
     */
    protected void reportDebugVariable(String name, Object value) {
        if(null != debugListener) {
            DebugUtil.reportDebugVariableForListener(name, value, debugListener);
        }
    }

    /**
     * Passing null turns debug reporting off.
     */
    public void setDebugListener(AnylineDebugListener listener) {
        this.debugListener = listener;
    }
}
