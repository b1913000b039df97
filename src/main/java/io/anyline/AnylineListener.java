package io.anyline;

import at.nineyards.anyline.core.RunFailure;

/**
 * Receives callbacks from the worker; a controller refuses a null listener, so implementations are
 * always present.
 */
public interface AnylineListener {

    /**
     * The plugin reports a value for a variable.
     *
     * @param key report key from the script
     * @param value the passed value from the script
     */
    void onReportsVariable(String key, Object value);

    /**
     * The result of the plugin.
     *
     * @param instructionSetResult represents the result of the script.
     */
    void onFinishedWithOutput(Object instructionSetResult);

    /**
     * The plugin was canceled or stopped
     *
     * @param runFailure information about the canceling/stopping reason.
     */
    void onAbortRun(RunFailure runFailure);

}
