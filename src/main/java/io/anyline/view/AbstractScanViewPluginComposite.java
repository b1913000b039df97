/*
 * Forwards each setup and listener call, in insertion order, to the children present at that
 * moment, so a child added later misses earlier calls. The cancel-on-result flag and the UI change
 * listeners are also kept on the composite itself. Result, info and skipped-run listeners live
 * only on the children. Cutout and config queries go to the one child that getActiveScanViewPlugin
 * picks.
 */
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
 * provider, the crop and the cutout computation go to every child added so far; subclasses decide
 * which children run. The cutout and the config shown are those of the active child.
 */
public abstract class AbstractScanViewPluginComposite extends AbstractBaseScanViewPlugin<ScanResult> {

    private final String id;
    /**
     * Insertion order is forwarding order. Duplicates are not filtered, so a child added twice
     * receives every forwarded call twice.
     */
    protected final List<AbstractScanViewPlugin> children = new ArrayList<>();

    protected AbstractScanViewPluginComposite(String id) {
        this.id = id;
    }

    /**
     * Adds a child; a null child is skipped.
     */
    public void add(AbstractScanViewPlugin child) {
        // Dropping null here lets every forwarding loop call children without a null check.
        if (child != null) {
            children.add(child);
        }
    }

    /**
     * @return the child whose cutout and config the view shows, or null without children
     */
    protected AbstractScanViewPlugin getActiveScanViewPlugin() {
        // Picks the first child by default; after add(A) and add(B) it is A. A subclass overrides
        // this to show another child.
        return children.isEmpty() ? null : children.get(0);
    }

    @Override
    protected void setupListenersForScanView() {
        // Each child registers its own listeners; the composite itself adds none here.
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
        for (AbstractScanViewPlugin child : children) {
            child.addScanResultListener(scanResultListener);
        }
    }

    @Override
    public void removeScanResultListener(ScanResultListener<ScanResult> scanResultListener) {
        for (AbstractScanViewPlugin child : children) {
            child.removeScanResultListener(scanResultListener);
        }
    }

    @Override
    public void addScanInfoListener(ScanInfoListener scanInfoListener) {
        for (AbstractScanViewPlugin child : children) {
            child.addScanInfoListener(scanInfoListener);
        }
    }

    @Override
    public void removeScanInfoListener(ScanInfoListener scanInfoListener) {
        for (AbstractScanViewPlugin child : children) {
            child.removeScanInfoListener(scanInfoListener);
        }
    }

    @Override
    public void addScanRunSkippedListener(ScanRunSkippedListener resultListener) {
        for (AbstractScanViewPlugin child : children) {
            child.addScanRunSkippedListener(resultListener);
        }
    }

    @Override
    public void removeScanRunSkippedListener(ScanRunSkippedListener resultListener) {
        for (AbstractScanViewPlugin child : children) {
            child.removeScanRunSkippedListener(resultListener);
        }
    }

    @Override
    public void calcCutOutAndImageCropBounds(Context context, int screenWidth, int screenHeight, int cameraWidth, int cameraHeight, float scale) {
        // Every child gets the same screen and camera sizes and computes its own cutout and crop
        // bounds.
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
        // The flag is stored before forwarding, so getCancelOnResult answers even without
        // children. A later call of the no-argument setCancelOnResult can then push it to children
        // added since.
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
        // Reports the composite's stored flag, not any child's own value.
        return cancelOnResult;
    }

    @Override
    public CutoutRect getCutoutRect() {
        AbstractScanViewPlugin active = getActiveScanViewPlugin();
        // Without children there is no cutout, so null is returned.
        return active != null ? active.getCutoutRect() : null;
    }

    /**
     * The active child's config; without children a default config.
     */
    @Override
    public ScanViewPluginConfig getScanViewPluginConfig() {
        AbstractScanViewPlugin active = getActiveScanViewPlugin();
        // A new default config is built on each call when there are no children.
        return active != null ? active.getScanViewPluginConfig() : new ScanViewPluginConfig(null, null);
    }

    @Override
    public ArrayList<AbstractScanViewPlugin> getAllScanViewPlugins() {
        // Returns a copy of the list, so callers cannot add or remove children through it; the
        // child objects themselves are shared.
        return new ArrayList<>(children);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void addUIConfigChangedListener(UIChangeListener uiChangeListener) {
        // The composite's own list keeps each listener once, but every child is asked to add it on
        // each call.
        if (!uiChangeListeners.contains(uiChangeListener)) {
            uiChangeListeners.add(uiChangeListener);
        }
        for (AbstractScanViewPlugin child : children) {
            child.addUIConfigChangedListener(uiChangeListener);
        }
    }

    @Override
    public void removeUIConfigChangedListener(UIChangeListener uiChangeListener) {
        // The listener is removed both here and from each current child.
        uiChangeListeners.remove(uiChangeListener);
        for (AbstractScanViewPlugin child : children) {
            child.removeUIConfigChangedListener(uiChangeListener);
        }
    }
}
