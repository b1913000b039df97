/*
 * Runs the recorder screen of MainActivity with its camera frames taken from a folder named in the
 * camera.frames system property; setup writes three solid-colour PNGs there, and teardown clears
 * the property. recorder starts the app logged in and loads the cutout page, so the cutout
 * rectangle exists before a test reads it. The burst test follows a recording from the record
 * button into database rows and JPEG files, then checks the flash button and the gallery button;
 * the other test shows that a cutout config held in the preferences is used for the cutout.
 */
package com.selrovik.recorder.samplecollector.ui.recorder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.selrovik.recorder.samplecollector.Await
import com.selrovik.recorder.samplecollector.R
import com.selrovik.recorder.samplecollector.model.AppDataBase
import io.anyline.view.ScanView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Files

/** The recorder screen, its burst recording, flash and gallery button. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecorderTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Burst frame n is expected in colours[(n - 1) % 3], the camera cycling through these three.
     */
    private val colours = intArrayOf(Color.rgb(220, 30, 30), Color.rgb(30, 200, 60), Color.rgb(40, 60, 210))

    @Before
    fun cameraFrames() {
        freshSingletons()
        // A new temporary folder for each test, so frames of one test never mix with another's.
        val dir = Files.createTempDirectory("frames").toFile()
        colours.forEachIndexed { i, c ->
            val bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(c) }
            // PNG is lossless, so the camera's source frames carry the exact colours; the 320 by
            // 240 size puts the centre at (160, 120).
            File(dir, "f$i.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Set before any activity starts, so the camera finds its frames.
        System.setProperty("camera.frames", dir.path)
    }

    @After
    fun reset() {
        System.clearProperty("camera.frames")
        freshSingletons()
    }

    /** Starts the recorder and lets the cutout web page load, which computes the cutout. */
    private fun recorder(extra: Map<String, String> = emptyMap()): Pair<AppCompatActivity, ScanView> {
        // extra entries go into the preferences beside the login ones before the activity starts.
        val activity = startLoggedIn(extra)
        val scanView: ScanView = activity.findViewById(R.id.scan_view)
        loadCutout(scanView)
        return activity to scanView
    }

    @Test
    fun recordsBurstOfFramesInsideCutoutThenFlashAndGallery() {
        val (activity, scanView) = recorder()
        // The title comes from the projectTitle preference set by startLoggedIn.
        assertEquals("My project", activity.supportActionBar?.title)
        val rect = cutout(scanView)!!
        assertEquals(1.5f, rect.width() / rect.height().toFloat(), 0.05f) // view_config.json: 3:2
        // Draws the scan view into a bitmap, so the centre of the cutout can be compared with the
        // first camera frame.
        val preview = Bitmap.createBitmap(scanView.width, scanView.height, Bitmap.Config.ARGB_8888)
        scanView.draw(Canvas(preview))
        assertTrue(near(colours[0], preview.getPixel(rect.centerX(), rect.centerY()))) // the camera's current frame

        activity.findViewById<View>(R.id.btn_record).performClick()
        val model = ViewModelProvider(activity).get(RecorderViewModel::class.java)
        val dao = AppDataBase.getInstance(app).frameDAO()
        // the 25th frame ends the recording
        Await.until(20) { model.isRecording().value == false && runBlocking { dao.getPreviewFrames(1) }.size == 25 }
        // The first recording of a fresh database has id 1.
        val recording = runBlocking { dao.getRecording(1) }
        assertEquals("proj", recording.recording.projectId)
        assertEquals(25, recording.frames.size)
        // One recording gives exactly one folder under the project.
        val dir = File(app.filesDir, "proj").listFiles()!!.single()
        // REC_ followed by four digits and then five underscore-separated two-digit fields.
        assertTrue(dir.name.matches(Regex("REC_\\d{4}(_\\d\\d){5}")))
        // 25 files numbered from 1, each with six digits.
        assertEquals((1..25).map { "IMG_%06d.jpg".format(it) }, dir.list()!!.sorted())
        for (frame in recording.frames) {
            // The cutout is stored as left, top, width and height, not as right and bottom.
            assertEquals(listOf(rect.left, rect.top, rect.width(), rect.height()), frame.cutoutRect)
            assertEquals(File(dir, frame.imageName).path, frame.pathToImage)
        }
        // the camera hands out its frames in turn, one a grab
        for (n in 1..4) {
            val bytes = File(dir, "IMG_%06d.jpg".format(n)).readBytes()
            val jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            // Frames 1 to 4 are red, green, blue and red again; the message names a failing frame.
            assertTrue("frame $n", near(colours[(n - 1) % 3], jpeg.getPixel(160, 120)))
        }

        val flash = activity.findViewById<ImageView>(R.id.btn_flash)
        // The flash state is read from its background, drawn to 24 by 24 bitmaps and compared with
        // each drawable.
        fun shows(id: Int) = flash.background.toBitmap(24, 24).sameAs(ContextCompat.getDrawable(activity, id)!!.toBitmap(24, 24))
        assertTrue(shows(R.drawable.flash_off))
        // Each click toggles the torch and swaps the icon.
        flash.performClick()
        assertTrue(scanView.cameraView.cameraController.isTorchOn)
        assertTrue(shows(R.drawable.flash_on))
        flash.performClick()
        assertFalse(scanView.cameraView.cameraController.isTorchOn)
        assertTrue(shows(R.drawable.flash_off))

        activity.findViewById<View>(R.id.button_gallery).performClick()
        assertEquals(R.id.nav_gallery, activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
    }

    @Test
    fun storedCutoutConfigWinsOverTheBundledOne() {
        // Replaces the ratioFromSize object of the bundled config with a 1:1 ratio.
        val config = app.assets.open("view_config.json").reader().readText()
            .replace(Regex("\"ratioFromSize\"\\s*:\\s*\\{[^}]*\\}"), "\"ratioFromSize\": {\"width\": 1, \"height\": 1}")
        val rect = cutout(recorder(mapOf("cutout_config" to config)).second)!!
        // A square cutout shows the config from the preferences was used rather than the bundled
        // 3:2 one.
        assertEquals(rect.width(), rect.height())
    }
}
