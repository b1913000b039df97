/*
 * Wraps a single scan plugin and forwards start, stop, the image provider, crop rectangles,
 * cancel-on-result and every listener registration to it. The constructor loads the beep sound
 * and, when the config asks for beep or vibration, adds a result listener that gives that
 * feedback. setupListenersForScanView adds an info listener and a run-skipped listener to the
 * wrapped plugin. The info listener turns scan info keys into config updates (scale, reported crop
 * rect), UI change notifications and debug reports. calcCutOutAndImageCropBounds builds the cutout
 * from the config and hands its image-space rectangle to the plugin as the crop. UI change
 * listeners live in the inherited uiChangeListeners list, which the base class notify methods
 * walk.
 */
package io.anyline.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.Log;

import at.nineyards.anyline.core.RunFailure;
import at.nineyards.anyline.core.Square;
import at.nineyards.anyline.core.Vector_Contour;

import io.anyline.ImageProvider;
import io.anyline.models.AnylineImage;
import io.anyline.models.AnylineRawResult;
import io.anyline.opencv.core.Rect;
import io.anyline.plugin.AbstractScanPlugin;
import io.anyline.plugin.ScanInfo;
import io.anyline.plugin.ScanInfoListener;
import io.anyline.plugin.ScanResult;
import io.anyline.plugin.ScanResultListener;
import io.anyline.plugin.ScanRunSkippedListener;
import io.anyline.plugin.ScanRunSkippedReason;
import io.anyline.util.NumUtil;
import io.anyline.util.SoundUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Base class for scan view plugins that wrap a single scan plugin
 */
public class AbstractScanViewPlugin extends AbstractBaseScanViewPlugin {

    /**
     * Asset key used both to load the sound in loadBeepSound and to play it in giveFeedback, so
     * both must use this same string.
     */
    protected static final String SOUND_BEEP = "anyline/sounds/beep.wav";
    protected AbstractScanPlugin scanPlugin;
    protected ScanViewPluginConfig scanViewPluginConfig;
    private Context context;
    protected CutoutRect cutoutRect;
    /**
     * Built from the base class name, so log lines from this class carry the tag
     * "AbstractBaseScanViewPlugin".
     */
    private static final String logTag = AbstractBaseScanViewPlugin.class.getSimpleName();


    @Override
    protected void setupListenersForScanView() {
        // Both listeners are registered on scanPlugin, so this must only run once scanPlugin is
        // set.
        this.addScanInfoListener(new ScanInfoListener() {

            // Kept between callbacks and zero until an $image info arrives; any $resizeWidth seen
            // before that is ignored.
            private int imageWidth;

            @Override
            public void onInfo(ScanInfo scanInfo) {
                String infoKey = scanInfo.getKey();
                Object value = scanInfo.getValue();

                if ("$brightness".equals(infoKey)) {
                    // the value is only converted, the result is not used
                    NumUtil.asInteger(value).intValue();
                }

                if ("$image".equals(infoKey) && value instanceof AnylineImage) {
                    imageWidth = ((AnylineImage) value).getWidth();
                }

                if ("$resizeWidth".equals(infoKey)) {
                    if (imageWidth > 0) {
                        // Ratio of the real image width to the resized width; for example an image
                        // 1280 wide resized to 640 gives a scale of 2.0.
                        float scale = imageWidth / NumUtil.asFloat(value);
                        if (scanViewPluginConfig.getScale() != scale) {
                            scanViewPluginConfig.setScale(imageWidth / NumUtil.asFloat(value));
                        }
                    }
                }

                if ("$cropRect".equals(infoKey) && value instanceof Rect) {
                    // Compares by reference, so a new Rect object with equal coordinates is still
                    // stored.
                    if (scanViewPluginConfig.getReportedCropRect() != value) {
                        scanViewPluginConfig.setReportedCropRect((Rect) value);
                    }
                }

                if ("$square".equals(infoKey) && value instanceof Square) {
                    // Square is neither Boolean nor CutoutRect, so with a non-null plugin id this
                    // ends in drawVisualFeedback.
                    notifyUIChangeListener(value, scanInfo.getPluginId());
                }

                if ("$textRect".equals(infoKey) && value instanceof io.anyline.opencv.core.Rect) {
                    notifyScanFeedbackChange(value, scanInfo.getPluginId());
                }

                if ("$contours".equals(infoKey) && value instanceof Vector_Contour) {
                    notifyUIChangeListener(value, scanInfo.getPluginId());
                }

                // A $contours info holding a Vector_Contour, or a $textRect holding a Rect,
                // reaches the UI listeners twice: once above and once here. Any key containing
                // "Contours" also matches.
                if ("$contours".equals(infoKey) || infoKey.contains("Contours") || "$filteredSegConts".equals(infoKey) || "$textRect".equals(infoKey)) {
                    notifyScanFeedbackChange(value, scanInfo.getPluginId());
                }
                if (infoKey.equals("$visualization")) {
                    notifyScanFeedbackChange(value, scanInfo.getPluginId());
                }

                if (infoKey.equals("$barcodeCoordinates")) {
                    // Every identifier starting with barcode_coordinates holds space-separated
                    // integers, and all of them are appended to one flat list; "10 20 30 40"
                    // becomes [10, 20, 30, 40]. A non-integer token throws NumberFormatException,
                    // and a value that is not an AnylineRawResult throws ClassCastException.
                    ArrayList<Integer> coordinates = new ArrayList<>();
                    AnylineRawResult result = ((AnylineRawResult) value);
                    for (String id : result.getIdentifiers()) {
                        if (id.startsWith("barcode_coordinates")) {
                            String coordinateString = result.getResult(id);
                            String[] coordinateStringArray = coordinateString.split(" ");

                            for (String coordinateStr : coordinateStringArray) {
                                coordinates.add(Integer.parseInt(coordinateStr));
                            }
                        }
                    }
                    notifyScanFeedbackChange(coordinates, scanInfo.getPluginId());
                }

                // Only keys that DebugUtil allows reach the debug listener, and only if one is
                // set.
                if (DebugUtil.isVariableAllowedForDebugReporting(infoKey)) {
                    reportDebugVariable(infoKey, value);
                }
            }
        });

        this.addScanRunSkippedListener(new ScanRunSkippedListener() {
            @Override
            public void onRunSkipped(ScanRunSkippedReason scanRunSkippedReason) {
                // Converted to a RunFailure by reportRunSkipped so it reaches the debug listener.
                reportRunSkipped(scanRunSkippedReason);
            }
        });
    }

    public AbstractScanViewPlugin(Context context, AbstractScanPlugin scanPlugin, ScanViewPluginConfig scanViewPluginConfig) {
        this.context = context;
        this.scanPlugin = scanPlugin;
        this.scanViewPluginConfig = scanViewPluginConfig;
        // Runs whatever the feedback settings are, so a missing beep asset fails construction with
        // IllegalArgumentException. The config must be non-null, since it is read right after.
        loadBeepSound();
        if(this.scanViewPluginConfig.getVisualFeedbackConfig() != null && (this.scanViewPluginConfig.getVisualFeedbackConfig().isBeepOnResult()==true || this.scanViewPluginConfig.getVisualFeedbackConfig().isVibrateOnResult()==true))
            this.addScanResultListener((scanResult -> giveFeedback(scanResult)));
    }

    /**
     * Leaves context, plugin and config null. getId and getCancelOnResult cope with that, but the
     * forwarding methods dereference scanPlugin directly.
     */
    public AbstractScanViewPlugin() {}

    /**
     * Reads the flags again on each result, so turning them off after construction silences the
     * feedback. Vibration throws RuntimeException when the VIBRATE permission is denied, otherwise
     * it vibrates for 200 ms if the device has a vibrator.
     */
    private void giveFeedback(ScanResult result){
        if(scanViewPluginConfig.getVisualFeedbackConfig().isBeepOnResult()) {
            if (soundUtil != null) soundUtil.playSound(SOUND_BEEP);
        }
        if(scanViewPluginConfig.getVisualFeedbackConfig().isVibrateOnResult()){
            int hasPerm = context.getPackageManager().checkPermission(android.Manifest.permission.VIBRATE, context.getPackageName());
            if (hasPerm == PackageManager.PERMISSION_DENIED) {
                throw new RuntimeException("Vibrate on result enabled, but vibrate permission missing. Add permission <uses-permission android:name=\"android.permission.VIBRATE\"/>");
            }
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (v.hasVibrator()) {
                v.vibrate(200);
            } else {
                Log.d(logTag, "Vibrate on result enabled, but device has no vibrator.");
            }
        }
    }

    private SoundUtil soundUtil;
    private void loadBeepSound() {
        // Uses the context passed to the constructor, so the context field must be assigned before
        // this call.
        soundUtil = new SoundUtil(context);
        try {
            soundUtil.loadSoundFromAssets(SOUND_BEEP);
        } catch (IOException e) {
            throw new IllegalArgumentException("Sound file (" + SOUND_BEEP + ")" +
                    "could not be opened or does not exist.");
        }
    }

    @Override
    public void setImageProvider(ImageProvider imageProvider) {
        scanPlugin.setImageProvider(imageProvider);
    }

    @Override
    public void setDelayScanTime() {
        // Pushes the config's start delay to the plugin; does nothing while no plugin is set.
        if (scanPlugin != null) {
            scanPlugin.setDelayScanTime(scanViewPluginConfig.getDelayStartScanTime());
        }
    }


    @Override
    public void start() {
        scanPlugin.start();
        // After starting, asks UI listeners to apply the scan delay.
        notifyDelayListener();
    }

    @Override
    public void stop() {
        scanPlugin.stop();
        // A Boolean with a plugin id makes each UI listener get onCutoutVisibility(id, false) and
        // then drawVisualFeedback(false, id). If getId returns null, only onCutoutVisibility(null,
        // false) is sent.
        notifyUIChangeListener(false, getId());
    }

    @Override
    public void addScanResultListener(ScanResultListener resultListener) {
        scanPlugin.addScanResultListener(resultListener);
    }

    @Override
    public void removeScanResultListener(ScanResultListener resultListener) {
        scanPlugin.removeScanResultListener(resultListener);
    }

    @Override
    public void addScanInfoListener(ScanInfoListener scanInfoListener) {
        scanPlugin.addScanInfoListener(scanInfoListener);
    }

    @Override
    public void removeScanInfoListener(ScanInfoListener scanInfoListener) {
        scanPlugin.removeScanInfoListener(scanInfoListener);
    }

    @Override
    public void addScanRunSkippedListener(ScanRunSkippedListener resultListener) {
        scanPlugin.addScanRunSkippedListener(resultListener);
    }

    @Override
    public void removeScanRunSkippedListener(ScanRunSkippedListener resultListener) {
        scanPlugin.removeScanRunSkippedListener(resultListener);
    }

    private void reportRunSkipped(ScanRunSkippedReason runSkippedReason) {
        // Carries over the skip reason's code and text unchanged.
        RunFailure runFailure = new RunFailure(runSkippedReason.getCode(),
                runSkippedReason.getText());
        reportDebugRunSkipped(runFailure);
    }

    @Override
    protected void setCancelOnResult() {

    }

    @Override
    public void addUIConfigChangedListener(UIChangeListener uiChangeListener) {
        // Ignores a listener that is already registered, so each one is notified once per event.
        if (!uiChangeListeners.contains(uiChangeListener))
            uiChangeListeners.add(uiChangeListener);
    }

    @Override
    public void removeUIConfigChangedListener(UIChangeListener uiChangeListener) {
        uiChangeListeners.remove(uiChangeListener);
    }

    @Override
    public boolean getCancelOnResult() {
        // Without a config this returns false, whatever was passed to the setter.
        if (scanViewPluginConfig != null) {
            return scanViewPluginConfig.isCancelOnResult();
        } else {
            return false;
        }
    }

    @Override
    public void setCancelOnResult(boolean cancelOnResult) {
        // Stores the flag in the config and forwards it to the plugin; without a config neither
        // one changes.
        if (scanViewPluginConfig != null) {
            scanViewPluginConfig.setCancelOnResult(cancelOnResult);
            scanPlugin.setCancelOnResult(cancelOnResult);
        }
    }

    @Override
    public ArrayList<AbstractScanViewPlugin> getAllScanViewPlugins() {
        // A single plugin view reports only itself.
        ArrayList<AbstractScanViewPlugin> plugins = new ArrayList<>();
        plugins.add(this);
        return plugins;
    }

    @Override
    public String getId() {
        if (this.scanPlugin != null) {
            return this.scanPlugin.getId();
        }
        return null;
    }

    @Override
    public ScanViewPluginConfig getScanViewPluginConfig() {
        return this.scanViewPluginConfig;
    }

    @Override
    public void calcCutOutAndImageCropBounds(Context context, int screenWidth, int screenHeight, int cameraWidth, int cameraHeight, float UIImageScale) {
        // Builds a new CutoutRect on every call, replacing the one getCutoutRect returns.
        cutoutRect = new CutoutRect(context, scanViewPluginConfig.getCutoutConfig());
        cutoutRect.calcCutOutAndImageCropBounds(screenWidth, screenHeight, cameraWidth, cameraHeight, UIImageScale);
        // Passes a copy of the image-space rectangle, not the cutout's own RectF.
        RectF imageCropRect = new RectF(cutoutRect.rectOnImage);
        scanPlugin.setCropRect(imageCropRect);
    }

    @Override
    public void setCropRect(RectF cropRect) {
        // Sets the plugin crop directly; cutoutRect keeps its earlier bounds.
        scanPlugin.setCropRect(cropRect);
    }

    @Override
    public io.anyline.view.CutoutRect getCutoutRect() {
        return this.cutoutRect;
    }

    public AbstractScanPlugin getScanPlugin() {
        return scanPlugin;
    }
}
