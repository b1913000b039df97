package io.anyline.view;

import android.content.Context;
import android.os.Handler;

/**
 * Decides from the average brightness of the frames when an automatic flash should go off or on.
 * A value above the high level counts towards switching off, one below the low level towards
 * switching on; a clearly over- or under-exposed frame (the picture levels) needs fewer such
 * frames in a row. Once enough frames agree, the listener gets the feedback on the main thread.
 */
public class BrightnessHelper {

    /**
     * TOO_BRIGHT switches the flash off, TOO_DARK on.
     */
    public enum BrightnessFeedback {
        TOO_BRIGHT, TOO_DARK, OK
    }

    public interface BrightnessListener {
        void onBrightnessFeedback(BrightnessFeedback feedback);
    }

    private final BrightnessListener listener;
    private Handler handler;
    private boolean running = false;
    private BrightnessFeedback brightnessFeedback = BrightnessFeedback.OK;
    private int brightCount = 0;
    private int darkCount = 0;

    private int countSwitchOff = 5;
    private int countProbablySwitchOff = 2;
    private int countProbablySwitchOn = 2;
    private int countSwitchOn = 5;

    private int highAvgBrightness = 150;
    private int lowAvgBrightness = 60;
    private int highBrightnessPicture = 220;
    private int veryLowBrightness = 25;

    public BrightnessHelper(BrightnessListener listener) {
        this.listener = listener;
    }

    /**
     * This must run before frames are counted, because it creates the handler that report posts
     * to.
     */
    public void start(Context context) {
        handler = new Handler(context.getMainLooper());
        brightCount = 0;
        darkCount = 0;
        running = true;
    }

    public void stop() {
        running = false;
        brightCount = 0;
        darkCount = 0;
    }

    public BrightnessFeedback getBrightnessFeedback() {
        return brightnessFeedback;
    }

    public void setCountsForAutoFlash(int switchOff, int probablySwitchOff, int probablySwitchOn, int switchOn) {
        countSwitchOff = switchOff;
        countProbablySwitchOff = probablySwitchOff;
        countProbablySwitchOn = probablySwitchOn;
        countSwitchOn = switchOn;
    }

    public void setLevelsForAutoFlash(int highAvgBrightness, int lowAvgBrightness, int highBrightnessPicture, int veryLowBrightness) {
        this.highAvgBrightness = highAvgBrightness;
        this.lowAvgBrightness = lowAvgBrightness;
        this.highBrightnessPicture = highBrightnessPicture;
        this.veryLowBrightness = veryLowBrightness;
    }

    /**
     * Counts one frame's average brightness (0 to 255); ignored while not started.
     */
    public void calculateBrightnessCount(double avgBrightness) {
        if (!running) {
            return;
        }
        // The bright branch is tested first, so if the levels overlap, a frame counts as bright.
        if (avgBrightness >= highAvgBrightness) {
            // A frame on the other side clears the opposite count, so only frames in a row are
            // counted.
            darkCount = 0;
            brightCount++;
            // A very bright frame needs fewer frames in a row. With the defaults, frames at 220 or
            // more need 2 frames, while frames from 150 to 219 need 5.
            int needed = avgBrightness >= highBrightnessPicture ? countProbablySwitchOff : countSwitchOff;
            if (brightCount >= needed) {
                // The count restarts after a report, so the feedback repeats only after another
                // full run.
                brightCount = 0;
                report(BrightnessFeedback.TOO_BRIGHT);
            }
        } else if (avgBrightness <= lowAvgBrightness) {
            brightCount = 0;
            darkCount++;
            // With the defaults, frames at 25 or less need 2 dark frames in a row, while frames
            // from 26 to 60 need 5.
            int needed = avgBrightness <= veryLowBrightness ? countProbablySwitchOn : countSwitchOn;
            if (darkCount >= needed) {
                darkCount = 0;
                report(BrightnessFeedback.TOO_DARK);
            }
        } else {
            brightCount = 0;
            darkCount = 0;
            // A middle frame sets OK quietly; the listener is only told about TOO_BRIGHT and
            // TOO_DARK.
            brightnessFeedback = BrightnessFeedback.OK;
        }
    }

    private void report(BrightnessFeedback feedback) {
        brightnessFeedback = feedback;
        handler.post(() -> listener.onBrightnessFeedback(feedback));
    }
}
