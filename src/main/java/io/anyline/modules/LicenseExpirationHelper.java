/*
 * Shows a dialog that tells the user the licence does not allow scanning, and opens the pricing
 * web page in whatever app handles view intents. The two static methods are independent: the
 * dialog's buttons only run the listeners the caller passes in.
 */
package io.anyline.modules;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * The dialog shown when the licence does not cover scanning, and the pricing page it leads to.
 */
public class LicenseExpirationHelper {

    private static final String TAG = LicenseExpirationHelper.class.getSimpleName();
    static final String PRICING_PAGE_URL = "https://selrovik.com/pricing";

    /**
     * Shows the dialog; "Resume" goes on scanning, "Pricing" is meant to open the pricing page.
     */
    public static void showExpirationDialog(Context context, DialogInterface.OnClickListener resumeListener,
                                            DialogInterface.OnClickListener pricingListener) {
        // With setCancelable(false), back presses and outside taps do not close the dialog, so it
        // closes only through one of its two buttons.
        new AlertDialog.Builder(context)
                .setTitle("No valid license")
                .setMessage("This app has no valid license for scanning. Scanning results are not available until a license is purchased.")
                .setCancelable(false)
                .setPositiveButton("Resume", resumeListener)
                .setNegativeButton("Pricing", pricingListener)
                .show();
    }

    public static void showPricingPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PRICING_PAGE_URL));
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no installed app can view the page, the exception is logged and the method returns
        // normally.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app can open " + PRICING_PAGE_URL);
        }
    }
}
