package com.selrovik.recorder.samplecollector.ui.recorder

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import androidx.lifecycle.ViewModelProvider
import com.selrovik.recorder.samplecollector.Await
import com.selrovik.recorder.samplecollector.MainActivity
import com.selrovik.recorder.samplecollector.data.UploadService
import com.selrovik.recorder.samplecollector.launch
import com.selrovik.recorder.samplecollector.model.AppDataBase
import com.selrovik.recorder.samplecollector.model.Frame
import com.selrovik.recorder.samplecollector.model.Recording
import com.selrovik.recorder.samplecollector.prefs
import com.selrovik.recorder.samplecollector.returningUser
import io.anyline.view.AbstractScanViewPlugin
import io.anyline.view.AnylineWebView
import io.anyline.view.ScanView
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.math.abs

/**
 * The process-wide singletons (database, view model factory) keep the Application of the test that made
 * them (one per process on a device, one per test here): drop them so a test gets its own.
 */
fun freshSingletons() {
    // The instance sits in a private static field. It is closed before being cleared, so the
    // previous test's database is released.
    val field = AppDataBase::class.java.getDeclaredField("sInstance").apply { isAccessible = true }
    (field.get(null) as AppDataBase?)?.close()
    field.set(null, null)
    // Without this, the factory would keep building view models on the previous test's
    // Application.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    // An upload left marked as running would carry over into the next test.
    UploadService.isUploadRunning = false
}

/** Logged in to project `proj` with onboarding done, as the preferences hold it after a login; MainActivity started. */
fun startLoggedIn(extra: Map<String, String> = emptyMap()): MainActivity {
    returningUser(loggedIn = true, project = "proj")
    // Commit writes synchronously, so the preferences are in place before the activity reads them.
    prefs.edit().putString("projectTitle", "My project").apply { extra.forEach { (k, v) -> putString(k, v) } }.commit()
    return launch().get()
}

/** Robolectric reports no page load: the scan view's cutout page is loaded again, reported this time, which computes the cutout. */
fun loadCutout(scanView: ScanView) {
    // The web view is added to the scan view later, so it is waited for.
    Await.until(20) { (0 until scanView.childCount).any { scanView.getChildAt(it) is AnylineWebView } }
    val webView = (0 until scanView.childCount).map { scanView.getChildAt(it) }.first { it is AnylineWebView } as AnylineWebView
    shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
    webView.loadUrl(shadowOf(webView).lastLoadedUrl)
    // The cutout is computed only after the reported load, so the wait is for a non-empty rect.
    Await.until(20) { cutout(scanView)?.isEmpty == false }
}

fun cutout(scanView: ScanView): Rect? = (scanView.scanViewPlugin as AbstractScanViewPlugin).cutoutRect?.rectOnVisibleView

/** Stores a recording of the project as the recorder leaves it: one JPEG (of the given colour) and Frame row a frame. */
fun storeRecording(app: Application, id: Int, date: String, uploaded: Boolean, vararg colours: Int, project: String = "proj"): List<File> {
    val dao = AppDataBase.getInstance(app).frameDAO()
    // The folder layout is filesDir/project/REC_id.
    val dir = File(app.filesDir, "$project/REC_$id").apply { mkdirs() }
    return runBlocking {
        dao.insertRecording(Recording(id, uploaded, date, project))
        colours.mapIndexed { i, c ->
            val file = File(dir, "IMG_%06d.jpg".format(i + 1))
            val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(c) }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            dao.insertFrame(Frame(project, "defaultCustomer", id, "$i", uploaded, arrayListOf(1, 2, 3, 4), dir.name, file.path, file.name))
            file
        }
    }
}

/** The colours agree within JPEG's loss. */
fun near(expected: Int, actual: Int?) =
    actual != null && listOf(Color::red, Color::green, Color::blue).all { abs(it(expected) - it(actual)) < 12 }
