package io.anyline;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's background threads: each worker runnable registered by id runs on its own thread; the
 * trainer and asset tasks given to execute run one after another in the order given, so an asset
 * backup queued before an update is complete before the update starts.
 */
public class AnylineWorkerThreadPool {

    /**
     * Static, and shared across the SDK; a second addRunnable with the same id replaces the first.
     */
    static final Map<String, AnylineWorkerRunnable> runnables = new ConcurrentHashMap<>();

    private static AnylineWorkerThreadPool instance;

    private final ListeningExecutorService workers;
    private final ListeningExecutorService tasks;

    private AnylineWorkerThreadPool() {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory threadFactory = runnable -> {
            // Both pools share this factory, so the thread numbers count across both.
            Thread thread = new Thread(runnable, "AnylineWorker-" + count.incrementAndGet());
            // Daemon threads, so a worker left running does not keep the process alive.
            thread.setDaemon(true);
            return thread;
        };
        // A cached pool gives every started worker its own thread, since each run loop holds its
        // thread until stopped.
        workers = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool(threadFactory));
        // A single thread runs the tasks strictly in order, so one slow task delays all later
        // ones.
        tasks = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor(threadFactory));
    }

    public static synchronized AnylineWorkerThreadPool getInstance() {
        if (instance == null) {
            instance = new AnylineWorkerThreadPool();
        }
        return instance;
    }

    public void addRunnable(String id, AnylineWorkerRunnable runnable) {
        runnables.put(id, runnable);
    }

    /**
     * Runs the runnable registered under the id on a background thread.
     */
    public void startById(String id) {
        AnylineWorkerRunnable runnable = runnables.get(id);
        if (runnable == null) {
            throw new IllegalArgumentException("No runnable with the id " + id);
        }
        // Starting a running id again submits a task that returns at once, because run() checks
        // running.
        workers.execute(runnable);
    }

    /**
     * Lets the run loop of the runnable registered under the id end; an unknown id does nothing.
     */
    public void stopById(String id) {
        AnylineWorkerRunnable runnable = runnables.get(id);
        if (runnable != null) {
            // Only sets the flag; the loop notices it after the current run and sleep, up to
            // RUN_INTERVAL_MS later.
            runnable.stopped = true;
        }
    }

    public void execute(Runnable task) {
        tasks.execute(task);
    }

    public <T> ListenableFuture<T> execute(Callable<T> task) {
        return tasks.submit(task);
    }
}
