package io.anyline.view;

/**
 * Runs all its children at once; each delivers its own results.
 */
public class ParallelScanViewComposite extends AbstractScanViewPluginComposite {

    public ParallelScanViewComposite(String id) {
        super(id);
    }

    @Override
    public void start() {
        // Children start in the order they were added, and none waits for another.
        for (AbstractScanViewPlugin child : children) {
            child.start();
        }
    }

    @Override
    public void stop() {
        for (AbstractScanViewPlugin child : children) {
            child.stop();
        }
    }
}
