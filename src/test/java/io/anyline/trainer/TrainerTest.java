/*
 * Runs the trainer client calls and the asset updater against the shared TestServer, using a
 * ProjectContext whose apiUrl points at it. Every call answers through a callback on another
 * thread, so each result is stored in an AtomicReference and read through await(). The updater
 * writes the project's files under assetDir and keeps a "_bak" copy while it works; after success
 * or failure that copy must be gone, which is only checked once drainTasks() has let the queued
 * file tasks run.
 */
package io.anyline.trainer;

import android.content.Context;

import com.selrovik.recorder.samplecollector.Await;
import com.selrovik.recorder.samplecollector.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.anyline.AnylineWorkerThreadPool;
import io.anyline.products.AnylineUpdater;
import io.anyline.products.IAnylineUpdateDelegate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;

/**
 * TrainerUtils, AnylineUpdater and AssetController against the trainer server
 * stand-in (the tests' shared TestServer).
 */
@RunWith(RobolectricTestRunner.class)
public class TrainerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The updater installs project "demo" here; the tests compare demo.txt and asset.info in it,
     * and look for a sibling directory with "_bak" appended.
     */
    private final File assetDir = new File(context.getFilesDir(), "demo");

    private ProjectContext demo(String pluginId) throws Exception {
        // A trailing slash is appended to the server URL; with pluginId null, org.json's put
        // removes the key, so the trainer test sends no pluginId at all.
        return new ProjectContext(context, new JSONObject().put("projectId", "demo").put("apiKey", "demo-key")
                .put("apiUrl", TestServer.INSTANCE.getUrl() + "/").put("pluginId", pluginId));
    }

    private static <T> T await(AtomicReference<T> value) {
        // Blocks until a callback has stored a non-null value, then returns it; AtomicReference
        // makes the write from the callback thread visible to the test thread.
        Await.INSTANCE.until(0, () -> value.get() != null);
        return value.get();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Waits for the asset tasks queued so far (backup, restore, delete) to be done. */
    private static void drainTasks() throws Exception {
        // Returning null makes the lambda a Callable, so the pool hands back a Future, and get()
        // waits until this empty task has run.
        AnylineWorkerThreadPool.getInstance().execute(() -> null).get();
    }

    private static class Delegate implements IAnylineUpdateDelegate {
        /**
         * One name is added per progress callback, so "[demo.txt]" means a single progress report;
         * a CopyOnWriteArrayList lets the callback thread add while the test reads.
         */
        final List<String> downloaded = new CopyOnWriteArrayList<>();
        final AtomicReference<String> outcome = new AtomicReference<>();

        @Override
        public void onUpdateProgress(String fileName, float progress) {
            downloaded.add(fileName);
        }

        @Override
        public void onUpdateError(String error) {
            // The "error: " prefix lets a test tell a failed update from "finished" with one
            // startsWith check.
            outcome.set("error: " + error);
        }

        @Override
        public void onUpdateFinished() {
            outcome.set("finished");
        }
    }

    @Test
    public void trainerClientGetsTokenViewConfigAndReportsACorrectedResult() throws Exception {
        ProjectContext project = demo(null);
        AtomicReference<String> token = new AtomicReference<>();
        AtomicReference<JSONObject> config = new AtomicReference<>();
        AtomicReference<String> report = new AtomicReference<>();
        // All three requests are started before any result is awaited, so they run while the test
        // waits on the first one.
        TrainerUtils.getAuthToken(project, token::set);
        TrainerUtils.getViewConfigJsonAsync(project, config::set);
        TrainerUtils.reportCorrectedResults(project, "demo", "W-123", report::set);
        assertFalse(await(token).isEmpty());
        assertEquals("Demo project", await(config).getString("name"));
        // viewConfig arrives as a JSON string inside the response and is parsed a second time to
        // reach viewPlugin.
        assertTrue(new JSONObject(config.get().getString("viewConfig")).getJSONObject("viewPlugin").has("cutoutConfig"));
        assertEquals("ok", new JSONObject(await(report)).getString("status"));
        // The report is checked on the server side too: its uploads file for project demo must
        // contain the submitted value.
        assertTrue(read(new File(TestServer.INSTANCE.getUploads(), "demo/reports.jsonl")).contains("W-123"));
    }

    @Test
    public void updaterInstallsTheAssetThenFindsNothingNew() throws Exception {
        ProjectContext project = demo("updater1");
        Delegate delegate = new Delegate();
        AnylineUpdater.update(context, project, delegate);
        assertEquals("finished", await(delegate.outcome));
        // "finished" can arrive before the backup is deleted, so queued tasks are drained before
        // the files and the "_bak" directory are checked.
        drainTasks();
        assertEquals(read(new File("stubs/server/assets/demo/demo.txt")), read(new File(assetDir, "demo.txt")));
        // The local version is read back from what the update wrote into the asset directory.
        assertEquals("1.0.0", AnylineUpdater.getLocalAssetVersion(project));
        assertEquals("[demo.txt]", delegate.downloaded.toString());
        assertFalse(new File(assetDir.getPath() + "_bak").exists());

        Delegate again = new Delegate();
        // The second run uses the same project with version 1.0.0 already installed, so it
        // downloads nothing yet still ends with "finished" rather than an error.
        AnylineUpdater.update(context, project, again);
        assertEquals("finished", await(again.outcome));
        assertTrue(again.downloaded.isEmpty());
    }

    @Test
    public void failedUpdateRestoresTheBackup() throws Exception {
        // an older asset whose file cannot be overwritten (a directory has its name)
        assertTrue(new File(assetDir, "demo.txt").mkdirs());
        // An installed version of 0.9 makes the server's asset count as newer, so the updater
        // backs up and then tries to overwrite demo.txt.
        String oldInfo = "{\"assetID\":\"demo\",\"assetVersion\":\"0.9\",\"files\":[\"demo.txt\"]}";
        Files.write(new File(assetDir, "asset.info").toPath(), oldInfo.getBytes(StandardCharsets.UTF_8));
        Delegate delegate = new Delegate();
        AnylineUpdater.update(context, demo("updater2"), delegate);
        assertTrue(await(delegate.outcome).startsWith("error: "));
        drainTasks();
        // After the failure and the drained restore task, asset.info holds the old text byte for
        // byte, and the backup directory is removed.
        assertEquals(oldInfo, read(new File(assetDir, "asset.info")));
        assertFalse(new File(assetDir.getPath() + "_bak").exists());
    }
}
