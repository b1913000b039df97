package io.anyline;

import android.content.Context;

import at.nineyards.anyline.core.LicenseCheck;

/**
 * Entry point of the SDK: hands the licence key to the licence check and keeps the application
 * context for the SDK's helpers.
 */
public class AnylineSDK {

    private static Context applicationContext;

    /**
     * The key is only handed on; whether it is valid is for LicenseCheck to tell, so init itself
     * never fails on it.
     */
    public static void init(String licenseKey, Context context) {
        // The application context, not the caller's, so an Activity passed in is not kept alive by
        // this static field.
        applicationContext = context.getApplicationContext();
        LicenseCheck.getInstance().init(licenseKey);
    }

    /**
     * @return the application context given to init, or null before init
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
