package io.anyline;

import at.nineyards.anyline.core.RunFailure;

/**
 * Receives debug information of a running plugin.
 */
public interface AnylineDebugListener {

    /**
     * A debug variable the plugin reported.
     *
     * @param name the name of the variable
     * @param value its value
     */
    void onDebug(String name, Object value);

    /**
     * A run that ended without a result.
     *
     * @param runFailure the reason
     */
    void onRunSkipped(RunFailure runFailure);
}
