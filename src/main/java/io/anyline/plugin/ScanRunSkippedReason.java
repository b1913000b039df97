package io.anyline.plugin;

import at.nineyards.anyline.core.RunFailure;

/**
 * Why a scan run ended without a result: the code and text of the engine's run failure.
 */
public class ScanRunSkippedReason {

    /**
     * Copied at construction so the reason does not hold the engine's failure object.
     */
    private final int code;
    private final String text;

    public ScanRunSkippedReason(RunFailure runFailure) {
        this.code = runFailure.getCode();
        this.text = runFailure.getText();
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
