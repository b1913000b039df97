/*
 * Robolectric tests of the automatic upload that follows a recording, driven through MainActivity
 * with a logged-in project and auto upload switched on in the shared preferences. Each test gets
 * its activity from recorder, which sets the shadow connectivity to the wanted transports and
 * broadcasts the change. A recording is then ended either by the record button or by setting the
 * frame counter to 25. The first test runs the started UploadService by hand and checks the
 * database and the upload folder; the second checks the warnings and whether a service start
 * follows.
 */
package com.selrovik.recorder.samplecollector

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.selrovik.recorder.samplecollector.data.UploadService
import com.selrovik.recorder.samplecollector.model.AppDataBase
import com.selrovik.recorder.samplecollector.ui.recorder.RecorderViewModel
import com.selrovik.recorder.samplecollector.ui.recorder.freshSingletons
import com.selrovik.recorder.samplecollector.ui.recorder.loadCutout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.time.Duration

/** Auto-upload after a recording, per the drawer switches and the network state. */
@RunWith(RobolectricTestRunner::class)
class AutoUploadTest {

    /**
     * freshSingletons also runs after each test, not just before it, so singletons that one test
     * created do not carry over into the next.
     */
    @After
    fun fresh() = freshSingletons()

    @Before
    fun loggedIn() {
        freshSingletons()
        UploadService.isUploadRunning = false
        val context = JSONObject().put("projectId", "demo").put("apiKey", "demo-key").put("apiUrl", TestServer.url)
        // The upload test's queries look for recording 901, one past the recordNumber stored here.
        returningUser(loggedIn = true)
        prefs.edit().putString("ProjectContext", context.toString())
            .putInt("recordNumber", 900).putBoolean("autoUploadEnabled", true).commit()
    }

    @Test
    fun recordingOnWifiIsUploadedWithItsFrames() {
        val activity = recorder(NetworkCapabilities.TRANSPORT_WIFI)
        loadCutout(activity.findViewById(R.id.scan_view))
        activity.findViewById<View>(R.id.btn_record).performClick()
        Await.until { shadowOf(app).peekNextStartedService() != null }
        // Robolectric only records a service start, so the test builds UploadService from the
        // recorded intent and calls startCommand itself to run the upload.
        Robolectric.buildService(UploadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val db = AppDataBase.getInstance(app).openHelper.readableDatabase
        // Binds 901 to the placeholder, moves to the single result row and returns its first
        // column.
        fun uploaded(sql: String) = db.query(sql, arrayOf<Any>(901)).use { it.moveToNext(); it.getInt(0) }
        Await.until { uploaded("SELECT count(*) FROM frames WHERE recordingId = ? AND isUploaded = 1") == 25 }
        Await.until { uploaded("SELECT isUploaded FROM recording WHERE recordId = ?") == 1 }
        assertEquals(25, File(TestServer.uploads, "demo").listFiles()!!.single { it.listFiles()!!.size == 25 }.list()!!.size)
    }

    @Test
    fun mobileDataWarnsThenUploadsAndOfflineOnlyWarns() {
        prefs.edit().putBoolean("mobileUploadEnabled", true).commit()
        val mobile = recorder(NetworkCapabilities.TRANSPORT_CELLULAR)
        endOfRecording(mobile)
        assertTrue(Await.texts(mobile.window.decorView).any { it.startsWith("No WiFi connection available, automatic upload will be done using your mobile data.") })
        assertNull(shadowOf(app).peekNextStartedService())
        // Advancing the main looper by 6 s lets the pause after the warning pass; the service
        // start is expected only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertNotNull(shadowOf(app).nextStartedService)

        val offline = recorder()
        endOfRecording(offline)
        assertTrue(Await.texts(offline.window.decorView).any { it.startsWith("You are offline.") })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // While offline, the same 6 s pass without any service start, so the warning is the only
        // outcome.
        assertNull(shadowOf(app).peekNextStartedService())
    }

    /** MainActivity on the recorder with the network of the given transports (none: offline). */
    private fun recorder(vararg transports: Int): MainActivity {
        val activity = launch().get()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // With no transports, the default network is marked inactive; otherwise the active network
        // gets fresh capabilities that hold each given transport.
        if (transports.isEmpty()) shadowOf(cm).setDefaultNetworkActive(false)
        else shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { c -> transports.forEach { shadowOf(c).addTransportType(it) } })
        // The broadcast lets the app see the changed network state before the recorder is reached.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        Await.until { activity.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.nav_recorder }
        return activity
    }

    /** The recorder's end of a recording: the 25th saved frame. */
    private fun endOfRecording(activity: MainActivity) {
        ViewModelProvider(activity).get(RecorderViewModel::class.java).getCounter().value = 25
        shadowOf(Looper.getMainLooper()).idle()
    }
}
