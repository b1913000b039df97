package io.anyline.view;

import android.content.Context;
import android.graphics.RectF;

import io.anyline.ImageProvider;
import io.anyline.plugin.ScanInfoListener;
import io.anyline.plugin.ScanResult;
import io.anyline.plugin.ScanResultListener;
import io.anyline.plugin.ScanRunSkippedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A view plugin made of child view plugins, in the order they were added. Listeners, the image
 * provider, the crop and the cutout computation go to every child; subclasses decide which
 * children run. The cutout and the config shown are those of the active child.
 */
public abstract class AbstractScanViewPluginComposite extends AbstractBaseScanViewPlugin<ScanResult> {

    private final String id;
    protected final List<AbstractScanViewPlugin> children = new ArrayList<>();
    private final List<ScanResultListener<ScanResult>> resultListeners = new ArrayList<>();
    private final List<ScanInfoListener> infoListeners = new ArrayList<>();
    private final List<ScanRunSkippedListener> runSkippedListeners = new ArrayList<>();
    private ScanViewPluginConfig emptyConfig;

    protected AbstractScanViewPluginComposite(String id) {
        this.id = id;
    }

    /**
     * Adds a child with the listeners already given to this composite; a null child is skipped.
     */
    public void add(AbstractScanViewPlugin child) {
        if (child == null) {
            return;
        }
        children.add(child);
        for (UIChangeListener uiChangeListener : uiChangeListeners) {
            child.addUIConfigChangedListener(uiChangeListener);
        }
        for (ScanResultListener<ScanResult> listener : resultListeners) {
            child.addScanResultListener(listener);
        }
        for (ScanInfoListener listener : infoListeners) {
            child.addScanInfoListener(listener);
        }
        for (ScanRunSkippedListener listener : runSkippedListeners) {
            child.addScanRunSkippedListener(listener);
        }
    }

    /**
     * @return the child whose cutout and config the view shows, or null without children
     */
    protected AbstractScanViewPlugin getActiveScanViewPlugin() {
        return children.isEmpty() ? null : children.get(0);
    }

    @Override
    protected void setupListenersForScanView() {
        for (AbstractScanViewPlugin child : children) {
            child.setupListenersForScanView();
        }
    }

    @Override
    public void setImageProvider(ImageProvider imageProvider) {
        for (AbstractScanViewPlugin child : children) {
            child.setImageProvider(imageProvider);
        }
    }

    @Override
    public void setDelayScanTime() {
        for (AbstractScanViewPlugin child : children) {
            child.setDelayScanTime();
        }
    }

    @Override
    public void addScanResultListener(ScanResultListener<ScanResult> scanResultListener) {
        resultListeners.add(scanResultListener);
        for (AbstractScanViewPlugin child : children) {
            child.addScanResultListener(scanResultListener);
        }
    }

    @Override
    public void removeScanResultListener(ScanResultListener<ScanResult> scanResultListener) {
        resultListeners.remove(scanResultListener);
        for (AbstractScanViewPlugin child : children) {
            child.removeScanResultListener(scanResultListener);
        }
    }

    @Override
    public void addScanInfoListener(ScanInfoListener scanInfoListener) {
        infoListeners.add(scanInfoListener);
        for (AbstractScanViewPlugin child : children) {
            child.addScanInfoListener(scanInfoListener);
        }
    }

    @Override
    public void removeScanInfoListener(ScanInfoListener scanInfoListener) {
        infoListeners.remove(scanInfoListener);
        for (AbstractScanViewPlugin child : children) {
            child.removeScanInfoListener(scanInfoListener);
        }
    }

    @Override
    public void addScanRunSkippedListener(ScanRunSkippedListener resultListener) {
        runSkippedListeners.add(resultListener);
        for (AbstractScanViewPlugin child : children) {
            child.addScanRunSkippedListener(resultListener);
        }
    }

    @Override
    public void removeScanRunSkippedListener(ScanRunSkippedListener resultListener) {
        runSkippedListeners.remove(resultListener);
        for (AbstractScanViewPlugin child : children) {
            child.removeScanRunSkippedListener(resultListener);
        }
    }

    @Override
    public void calcCutOutAndImageCropBounds(Context context, int screenWidth, int screenHeight, int cameraWidth, int cameraHeight, float scale) {
        for (AbstractScanViewPlugin child : children) {
            child.calcCutOutAndImageCropBounds(context, screenWidth, screenHeight, cameraWidth, cameraHeight, scale);
        }
    }

    @Override
    public void setCropRect(RectF cropRect) {
        for (AbstractScanViewPlugin child : children) {
            child.setCropRect(cropRect);
        }
    }

    @Override
    public void setCancelOnResult(boolean cancelOnResult) {
        this.cancelOnResult = cancelOnResult;
        setCancelOnResult();
    }

    @Override
    protected void setCancelOnResult() {
        for (AbstractScanViewPlugin child : children) {
            child.setCancelOnResult(cancelOnResult);
        }
    }

    @Override
    public boolean getCancelOnResult() {
        return cancelOnResult;
    }

    @Override
    public CutoutRect getCutoutRect() {
        AbstractScanViewPlugin active = getActiveScanViewPlugin();
        return active != null ? active.getCutoutRect() : null;
    }

    /**
     * The active child's config; without children a default config.
     */
    @Override
    public ScanViewPluginConfig getScanViewPluginConfig() {
        AbstractScanViewPlugin active = getActiveScanViewPlugin();
        if (active != null && active.getScanViewPluginConfig() != null) {
            return active.getScanViewPluginConfig();
        }
        if (emptyConfig == null) {
            emptyConfig = new ScanViewPluginConfig(null, null);
        }
        return emptyConfig;
    }

    @Override
    public ArrayList<AbstractScanViewPlugin> getAllScanViewPlugins() {
        return new ArrayList<>(children);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void addUIConfigChangedListener(UIChangeListener uiChangeListener) {
        if (!uiChangeListeners.contains(uiChangeListener)) {
            uiChangeListeners.add(uiChangeListener);
        }
        for (AbstractScanViewPlugin child : children) {
            child.addUIConfigChangedListener(uiChangeListener);
        }
    }

    @Override
    public void removeUIConfigChangedListener(UIChangeListener uiChangeListener) {
        uiChangeListeners.remove(uiChangeListener);
        for (AbstractScanViewPlugin child : children) {
            child.removeUIConfigChangedListener(uiChangeListener);
        }
    }
}
