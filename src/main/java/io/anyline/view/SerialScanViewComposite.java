package io.anyline.view;

import io.anyline.plugin.ScanResult;
import io.anyline.plugin.ScanResultListener;

/**
 * Runs its children one after the other: start runs the first, and a result of the running child
 * stops it and starts the next. The last child runs as its own config says.
 */
public class SerialScanViewComposite extends AbstractScanViewPluginComposite {

    private int activeIndex;
    private boolean running;

    public SerialScanViewComposite(String id) {
        super(id);
    }

    @Override
    public void add(AbstractScanViewPlugin child) {
        super.add(child);
        if (child != null) {
            // Each listener holds its own child, so onChildResult can tell whose result arrived. A
            // null child gets no listener.
            child.addScanResultListener(new ScanResultListener<ScanResult>() {
                @Override
                public void onResult(ScanResult result) {
                    onChildResult(child);
                }
            });
        }
    }

    @Override
    protected AbstractScanViewPlugin getActiveScanViewPlugin() {
        // Null once activeIndex is past the last child, e.g. when there are no children.
        return activeIndex < children.size() ? children.get(activeIndex) : null;
    }

    @Override
    public void start() {
        // Always begins again at the first child, even after a run that stopped partway.
        activeIndex = 0;
        running = true;
        if (!children.isEmpty()) {
            children.get(0).start();
        }
    }

    @Override
    public void stop() {
        running = false;
        AbstractScanViewPlugin active = getActiveScanViewPlugin();
        if (active != null) {
            active.stop();
        }
    }

    /**
     * Called on the main thread with every result of a child.
     */
    private void onChildResult(AbstractScanViewPlugin child) {
        // Results after stop, from a child not running, or from the last child are ignored. So the
        // last child keeps running, and activeIndex never passes children.size() - 1.
        if (!running || getActiveScanViewPlugin() != child || activeIndex >= children.size() - 1) {
            return;
        }
        child.stop();
        activeIndex++;
        AbstractScanViewPlugin next = children.get(activeIndex);
        next.start();
        notifyUIChangeListener(true, next.getId());
        if (next.getCutoutRect() != null) {
            notifyUIChangeListener(next.getCutoutRect());
        }
    }
}
