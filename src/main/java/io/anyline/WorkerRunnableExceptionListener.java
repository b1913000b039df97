package io.anyline;

/**
 * Told about an exception that ended a worker's run loop.
 */
public interface WorkerRunnableExceptionListener {

    /**
     * Called on the worker thread after stopped has been set.
     */
    void onException(Exception exception);
}
