/*
 * Runs UploadService the way the app starts it. Each start stores a ProjectContext and uuid, calls
 * startService, takes the intent Robolectric captured and builds the service from it. Results are
 * read from the isUploaded columns of the Room tables, from files written under
 * TestServer.uploads, from the service's notification text and from UploadService.isUploadRunning.
 * failingTrainer is a raw-socket HTTP responder for the failure paths. Await.until polls
 * throughout because uploads finish on other threads.
 */
package com.selrovik.recorder.samplecollector

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Looper
import com.selrovik.recorder.samplecollector.data.UploadService
import com.selrovik.recorder.samplecollector.model.AppDataBase
import com.selrovik.recorder.samplecollector.model.Recording
import com.selrovik.recorder.samplecollector.model.RecordingWithFrames
import com.selrovik.recorder.samplecollector.ui.recorder.freshSingletons
import com.selrovik.recorder.samplecollector.ui.recorder.storeRecording
import io.anyline.trainer.ProjectContext
import io.anyline.trainer.TrainerUtils
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

/** The upload as the app starts it (UploadService.startService), against the trainer server stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UploadServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val db by lazy { AppDataBase.getInstance(app) }

    @Before @After
    fun fresh() = freshSingletons()

    @Test
    fun uploadsEveryFrameAndMarksFramesAndRecording() {
        val recording = record(101, 3)
        val service = start(recording, "demo", "demo-key")
        // When finished, recording 101 has isUploaded 1 and all three of its frames do too.
        Await.until { uploaded("recording", "recordId", 101) == listOf(1) && uploaded("frames", "recordingId", 101) == listOf(1, 1, 1) }
        val folder = File(TestServer.uploads, "demo/REC_101")
        for (frame in recording.frames) {
            // Each uploaded file must be byte-for-byte the JPEG stored for that frame.
            assertArrayEquals(File(frame.pathToImage).readBytes(), File(folder, frame.imageName).readBytes())
        }
        Await.until { !UploadService.isUploadRunning }
        assertEquals("All selected recordings were successfully uploaded!", text(service))
    }

    @Test
    fun failedFolderCreationGivesFailureNotificationAndRefusedTokenUploadsNothing() {
        val recording = record(102, 2)
        // a project the key's token does not cover: the folder is refused
        val failure = "There was a connectivity issue. Please check your network connection and try again!"
        // start always stores projectId "demo" in the ProjectContext, but the upload asks for
        // project "unknown", which the key's token does not cover.
        val unknownProject = start(recording, "unknown", "demo-key")
        Await.until { text(unknownProject) == failure }
        // a key the server refuses: no token is delivered, so no upload starts
        val refusedToken = start(recording, "demo", "wrong-key")
        var later = false // the pool runs trainer calls in turn: once a later one is done, the refused one has had its turn
        // A later trainer call whose callback sets later.
        TrainerUtils.getAuthToken(ProjectContext(app, JSONObject().put("projectId", "demo").put("apiKey", "demo-key")
            .put("apiUrl", TestServer.url))) { later = true }
        Await.until { later }
        // A refused token produces no failure notification either; the upload simply never starts.
        assertNotEquals(failure, text(refusedToken))
        assertFalse(UploadService.isUploadRunning)
        assertEquals(listOf(0), uploaded("recording", "recordId", 102))
        assertEquals(listOf(0, 0), uploaded("frames", "recordingId", 102))
        assertFalse(File(TestServer.uploads, "demo/REC_102").exists())
    }

    @Test
    fun refusedUploadUrlAndLostFolderRequestEndTheUploadWithTheFailure() {
        val failure = "There was a connectivity issue. Please check your network connection and try again!"
        // The token and folder requests succeed, and the upload-URL request gets status 500.
        val refusedUrl = start(record(103, 2), "demo", "demo-key", failingTrainer(500))
        Await.until { text(refusedUrl) == failure && !UploadService.isUploadRunning }
        // The folder request's connection is closed without any reply.
        val lostFolder = start(record(104, 1), "demo", "demo-key", failingTrainer(null))
        Await.until { text(lostFolder) == failure && !UploadService.isUploadRunning }
    }

    @Test
    fun secondStartBeforeTheTokenUploadsOnceAndStopEndsTheUpload() {
        val service = start(record(105, 2), "demo", "demo-key")
        // The second start comes before the first service has its token, and its intent is
        // delivered to the same service as start id 2.
        UploadService.startService(app, arrayListOf(record(106, 2)), "demo")
        service.onStartCommand(shadowOf(app).nextStartedService, 0, 2)
        Await.until { uploaded("frames", "recordingId", 106) == listOf(1, 1) && !UploadService.isUploadRunning }
        // An extra second gives a repeated upload time to change counter before it is checked.
        val end = System.currentTimeMillis() + 1000
        Await.until(5) { System.currentTimeMillis() > end }
        assertEquals(2, service.counter)

        val stopped = start(record(107, 3), "demo", "demo-key")
        Await.until { UploadService.isUploadRunning }
        // Calling onDestroy directly must clear the running flag before it returns.
        stopped.onDestroy()
        assertFalse(UploadService.isUploadRunning)
    }

    @Test
    fun startWithoutStoredProjectAndStickyRestartWithoutIntent() {
        UploadService.startService(app, arrayListOf(record(108, 1)), "demo") // no ProjectContext stored
        // The captured intent is run as start id 1, then an id-2 restart with a null intent
        // follows, as a sticky restart would deliver.
        val service = Robolectric.buildService(UploadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
        (service as Service).onStartCommand(null, 0, 2)
        shadowOf(Looper.getMainLooper()).idle()
        // Neither the start with no stored project nor the null-intent restart leaves an upload
        // running.
        assertFalse(UploadService.isUploadRunning)
    }

    /** A trainer on 127.0.0.1 that gives a token and a folder, then answers the upload-URL request with [collected]; null: the folder request gets no answer. */
    private fun failingTrainer(collected: Int?): String {
        // Port 0 picks a free port, and binding to loopback keeps the responder local to this
        // machine.
        val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // A daemon thread, so it does not keep the JVM alive; connections are handled one at a
        // time and each is closed by use after one reply.
        thread(isDaemon = true) {
            while (true) server.accept().use { s ->
                val input = s.getInputStream().bufferedReader()
                // Reads the request line and headers up to the blank line, so head[0] is the
                // request line.
                val head = generateSequence { input.readLine()?.takeIf { it.isNotEmpty() } }.toList()
                // Consumes Content-Length characters of the body, or none without the header,
                // before answering.
                repeat(head.firstOrNull { it.startsWith("Content-Length:", true) }?.substringAfter(':')?.trim()?.toInt() ?: 0) { input.read() }
                // The token request always gets 200; the folder request gets 200 unless collected
                // is null; any other request gets collected as its status. For example,
                // failingTrainer(500) gives 200, 200, 500.
                val (code, body) = when {
                    "/auth/token" in head[0] -> 200 to "{\"token\":\"t\"}"
                    "/folder" in head[0] -> collected?.let { 200 } to "{\"id\":\"f\"}"
                    else -> collected to "{}"
                }
                // A null code writes nothing, so the client sees the connection closed with no
                // response.
                if (code != null) s.getOutputStream().write(("HTTP/1.1 $code X\r\nContent-Type: application/json\r\n" +
                    "Content-Length: ${body.length}\r\nConnection: close\r\n\r\n$body").toByteArray())
            }
        }
        return "http://127.0.0.1:${server.localPort}"
    }

    /** A recording of n JPEG frames in filesDir and the database, read back as the gallery gets it. */
    private fun record(id: Int, n: Int): RecordingWithFrames {
        // IntArray(n) passes n zero values, one per stored frame.
        storeRecording(app, id, "01-02-2024", false, *IntArray(n), project = "demo")
        // The frames are read back with getPreviewFrames, the same query used for the gallery.
        return RecordingWithFrames(Recording(id, false, "01-02-2024", "demo"), ArrayList(runBlocking { db.frameDAO().getPreviewFrames(id) }))
    }

    /** Starts the upload as the gallery does and runs the service the app asked for. */
    private fun start(recording: RecordingWithFrames, project: String, apiKey: String, apiUrl: String = TestServer.url): UploadService {
        // projectId is always "demo"; the project argument is passed only to startService.
        val context = JSONObject().put("projectId", "demo").put("apiKey", apiKey).put("apiUrl", apiUrl)
        app.getSharedPreferences("recorderSharedPrefs", Context.MODE_PRIVATE).edit()
            .putString("ProjectContext", context.toString()).putString("uuid", "test-uuid").commit()
        UploadService.startService(app, arrayListOf(recording), project)
        // nextStartedService removes the intent captured from startService, because Robolectric
        // does not start the service itself.
        val intent = shadowOf(app).nextStartedService
        return Robolectric.buildService(UploadService::class.java, intent).create().startCommand(0, 1).get()
    }

    /**
     * Returns null when no notification with the service's id has been posted.
     */
    private fun text(service: UploadService): String? =
        shadowOf(service.getSystemService(NotificationManager::class.java)).getNotification(service.notificationId)
            ?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    /**
     * The table and key names are inserted into the SQL while id is bound; each row's isUploaded
     * comes back in cursor order.
     */
    private fun uploaded(table: String, key: String, id: Int): List<Int> =
        db.openHelper.readableDatabase.query("SELECT isUploaded FROM $table WHERE $key = ?", arrayOf<Any>(id)).use { c ->
            generateSequence { if (c.moveToNext()) c.getInt(0) else null }.toList()
        }
}
