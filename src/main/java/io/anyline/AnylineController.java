/*
 * Configures and drives a single scanning worker. The constructor checks that the app holds the
 * INTERNET permission and builds an AnylineWorkerRunnable bound to the listener and id. Most
 * setters forward straight to that runnable. start() clears the runnable's stopped flag, registers
 * it in the shared AnylineWorkerThreadPool under m_Id and starts it there. cancel() stops and
 * unregisters the pool entry under the same id, so both calls depend on m_Id. A static helper
 * reads the license expiry from the JSON license string held by LicenseCheck.
 */
package io.anyline;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.RectF;

import at.nineyards.anyline.core.LicenseCheck;

import org.json.JSONException;
import org.json.JSONObject;

public class AnylineController {

    /**
     * Key under which start() registers the runnable and cancel() stops and removes it in the
     * pool. setId can change it later without touching the id the runnable was built with.
     */
    private String m_Id;
    /**
     * Created once in the constructor and reused by every later start and cancel call; isRunning
     * reads its stopped flag.
     */
    private AnylineWorkerRunnable workerRunnable;
    private final AnylineListener listener;

    public AnylineController(final Context context, final AnylineListener listener, String workerType, String id) {
        if (listener == null) {
            throw new IllegalArgumentException("AnylineListener must not be null!");
        }
        // Checked at construction, after the listener null check, so a missing INTERNET permission
        // fails at once with a RuntimeException and no fields are assigned.
        final int checkResult = context.getPackageManager().checkPermission(android.Manifest.permission.INTERNET, context.getPackageName());
        if (checkResult == PackageManager.PERMISSION_DENIED) {
            throw new RuntimeException("No Internet Permission granted! Please set the permission in the Manifest.");
        }
        this.listener = listener;
        this.m_Id = id;
        // A null worker type falls back to "GENERIC" before the runnable is built; any other value
        // is passed through unchanged.
        if (workerType == null) {
            workerType = "GENERIC";
        }
        workerRunnable = new AnylineWorkerRunnable(context, workerType, this.listener, id);
        // Default asset list of a single file name; setAssetJsonPaths later hands the caller's own
        // list to the same runnable setter.
        workerRunnable.setAssetJsonPaths(new String[]{"anyline_assets.json"});
    }

    public void setTrainerReportedValues(String trainerJobName){
        workerRunnable.setTrainerReportedValues(trainerJobName);
    }

    public void setStartVariable(String trainerReportedVariable, Object value){
        workerRunnable.setStartVariable(trainerReportedVariable, value);
    }

    public void reportIncludeValues(String include){
        workerRunnable.reportIncludeValues(include);
    }

    public void reportTriggerScanningCanceled() {
        workerRunnable.reportTriggerScanningCanceled();
    }

    public void setReportingEnabled(boolean reporting){
        workerRunnable.setReportingEnabled(reporting);
    }

    /**
     * cancels the running anyline plugin
     */
    public void cancel() {
        try {
            // Any exception from stopping or from the map removal, such as one caused by an
            // unknown id, is rethrown as a RuntimeException with a fixed message and without the
            // original cause.
            AnylineWorkerThreadPool.getInstance().stopById(m_Id);
            AnylineWorkerThreadPool.runnables.remove(m_Id);
        } catch (Exception e){
            throw new RuntimeException("No ScanPlugin with this id was started!");
        }
    }

    /**
     * start the anyline plugin
     */
    public void start() {
        if (workerRunnable != null) {
            // Resetting the flag makes isRunning report true again after an earlier stop.
            workerRunnable.stopped = false;
        }
        // Registration comes before startById so the pool already holds an entry under m_Id when
        // asked to start it.
        AnylineWorkerThreadPool.getInstance().addRunnable(m_Id, workerRunnable);
        AnylineWorkerThreadPool.getInstance().startById(m_Id);
    }

    /**
     * This method has no effect atm.
     */
    public void setWorkerThreadUncaughtExceptionHandler(Thread.UncaughtExceptionHandler l) {

    }

    /**
     * @see AnylineWorkerRunnable#setWorkerRunnableExceptionListener(WorkerRunnableExceptionListener)
     */
    public void setArgumentExceptionListener(WorkerRunnableExceptionListener l) {
        workerRunnable.setWorkerRunnableExceptionListener(l);
    }

    /**
     * @see AnylineWorkerRunnable#removeArgumentExceptionListener()
     */
    public void removeArgumentExceptionListener() {
        workerRunnable.removeArgumentExceptionListener();
    }

    /**
     * @see AnylineWorkerRunnable#setAssetJsonPaths(java.lang.String...)
     */
    public void setAssetJsonPaths(String... assetJsonPath) {
        workerRunnable.setAssetJsonPaths(assetJsonPath);
    }

    /**
     * @see AnylineWorkerRunnable#setCmdFile(java.lang.String, java.lang.String)
     */
    public void setCmdFile(String cmdFile) {
        setCmdFile(cmdFile, null);
    }

    /**
     * @see AnylineWorkerRunnable#setCmdFile(java.lang.String, java.lang.String)
     */
     public void setCmdFile(String cmdFile, String instructionSetAppearanceName) {
        workerRunnable.setCmdFile(cmdFile, instructionSetAppearanceName);
    }

    /**
     * @see AnylineWorkerRunnable#setScript(java.lang.String, java.lang.String)
     */
    public void setScript(String script) {
        // Same as calling the two-argument setScript with a null appearance name; the qualified
        // this refers to this controller.
        AnylineController.this.setScript(script, null);
    }

    /**
     * @see AnylineWorkerRunnable#setScript(java.lang.String, java.lang.String)
     */
    public void setScript(String script, String instructionSetAppearanceName) {
        workerRunnable.setScript(script, instructionSetAppearanceName);
    }

    /**
     * @see AnylineWorkerRunnable#setScript(String, String, String)
     */
    public void setScript(String script, String useCase, String instructionSetAppearanceName){
        workerRunnable.setScript(script, useCase, instructionSetAppearanceName);
    }

    public void setId(String id){
        // Only later start, cancel and pool lookups use the new id; the runnable keeps the id
        // given to the constructor.
        m_Id = id;
    }

    /**
     * @see AnylineWorkerRunnable#setDebug(boolean)
     */
    public void setDebug(boolean debug) {
        workerRunnable.setDebug(debug);
    }

    public boolean isDebug() {
        return workerRunnable.isDebug();
    }

    /**
     * @see AnylineWorkerRunnable#setCancelOnResult(boolean)
     */
    public void setCancelOnResult(boolean cancelOnResult) {
        workerRunnable.setCancelOnResult(cancelOnResult);
    }

    public boolean isRunning() {
        // Reports true whenever the runnable's stopped flag is false; start() clears that flag.
        return !workerRunnable.stopped;
    }

    /**
     * @see AnylineWorkerRunnable#setCropRect(android.graphics.RectF)
     */
    public void setCropRect(RectF cropRect) {
        workerRunnable.setCropRect(cropRect);
    }

    /**
     * @see AnylineWorkerRunnable#setIsFullFrameScanning(boolean)
     */
    public void setIsFullFrameScanning(boolean fullFrameScanning) {
        workerRunnable.setIsFullFrameScanning(fullFrameScanning);
    }

    /**
     * @see AnylineWorkerRunnable#setImageProvider(io.anyline.ImageProvider)
     */
    public void setImageProvider(ImageProvider imageProvider) {
        workerRunnable.setImageProvider(imageProvider);
    }

    /**
     * @see AnylineWorkerRunnable#setProductName(String productName)
     */
    public void setProductName(String productName) {
        if(workerRunnable != null) {
            workerRunnable.setProductName(productName);
        }
    }

    /**
     * Sets the minimum and maximum delay scan times of the worker.
     * @param minTime the minimum delay scan time
     * @param maxTime the maximum delay scan time
     */
    public void setDelayScanTime(double minTime, double maxTime){
        workerRunnable.setDelayScanTimes(minTime, maxTime);

    }

    /**
     * @return return a string with the expiration date of the current setted license resource.
     */
    public static String getLicenseExpirationDate(){
        final String ERROR_TEXT = "License expiration date not found for the given license key!";
        try {
            final String licenseString = LicenseCheck.getInstance().getLicenseString();
            try {
                final JSONObject licenseJSONObject = new JSONObject(licenseString);
                // The "valid" field's value is converted with String.valueOf and returned. Without
                // that field, the error text itself is returned as a normal result rather than
                // thrown.
                if (licenseJSONObject.has("valid")) {
                    return String.valueOf(licenseJSONObject.get("valid"));
                }
                return ERROR_TEXT;
            } catch (JSONException e) {
                e.printStackTrace();
                // The outer catch also catches this RuntimeException, so callers see the "Couldn't
                // receive the expiration date!" message instead. Failures from LicenseCheck end
                // the same way.
                throw new RuntimeException(ERROR_TEXT);
            }
        } catch (Exception e){
            throw new RuntimeException("Couldn't receive the expiration date!");
        }
    }


}
