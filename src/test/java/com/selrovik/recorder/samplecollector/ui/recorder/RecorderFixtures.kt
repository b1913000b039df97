package com.selrovik.recorder.samplecollector.ui.recorder

import android.Manifest
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.selrovik.recorder.samplecollector.MainActivity
import com.selrovik.recorder.samplecollector.model.AppDataBase
import com.selrovik.recorder.samplecollector.model.Frame
import com.selrovik.recorder.samplecollector.model.Recording
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import kotlin.math.abs

/**
 * The process-wide singletons (database, view model factory) keep the Application of the test that made
 * them (one per process on a device, one per test here): drop them so a test gets its own.
 */
fun freshSingletons() {
    val field = AppDataBase::class.java.getDeclaredField("sInstance").apply { isAccessible = true }
    (field.get(null) as AppDataBase?)?.close()
    field.set(null, null)
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
}

/** Logged in to project `proj` with onboarding done, as the preferences hold it after a login; MainActivity started. */
fun startLoggedIn(app: Application, extra: Map<String, String> = emptyMap()): MainActivity {
    val edit = app.getSharedPreferences("recorderSharedPrefs", Context.MODE_PRIVATE).edit()
        .putBoolean("completed_onboarding", true).putBoolean("first_start", false)
        .putBoolean("isLoggedIn", true).putString("project_id", "proj").putString("projectTitle", "My project")
    extra.forEach { (k, v) -> edit.putString(k, v) }
    edit.commit()
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Stores a recording of project `proj` as the recorder leaves it: one JPEG (of the given colour) and Frame row a frame. */
fun storeRecording(app: Application, id: Int, date: String, uploaded: Boolean, vararg colours: Int): List<File> {
    val dao = AppDataBase.getInstance(app).frameDAO()
    val dir = File(app.filesDir, "proj/REC_$id").apply { mkdirs() }
    return runBlocking {
        dao.insertRecording(Recording(id, uploaded, date, "proj"))
        colours.mapIndexed { i, c ->
            val file = File(dir, "IMG_%06d.jpg".format(i + 1))
            val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(c) }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            dao.insertFrame(Frame("proj", "defaultCustomer", id, "$i", uploaded, arrayListOf(1, 2, 3, 4), dir.name, file.path, file.name))
            file
        }
    }
}

/** Runs the main looper, its clock going on with real time (layout passes, Room's and Glide's replies), until [done] holds. */
fun settle(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        if (System.currentTimeMillis() > end) throw AssertionError("condition not reached in 20 s")
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
}

/** The colours agree within JPEG's loss. */
fun near(expected: Int, actual: Int?) =
    actual != null && listOf(Color::red, Color::green, Color::blue).all { abs(it(expected) - it(actual)) < 12 }
