package com.selrovik.recorder.samplecollector

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.findNavController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.TrainerServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The program's start (run by tools/start.sh; surefire's default includes leave it out of `mvn test`).
 * Starts the trainer server stand-in on 127.0.0.1, launches MainActivity under Robolectric with native
 * graphics, prints the navigation destination and the texts visible on it, and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    @Test
    fun start() {
        // Port 0 lets the system pick a free port. Port and folders can be set with system
        // properties.
        val server = TrainerServer.start(Integer.getInteger("trainer.port", 0),
            File(System.getProperty("trainer.data", "stubs/server")),
            File(System.getProperty("trainer.uploads", "target/trainer-uploads")))
        // A trainer.api.url given on the command line is kept over the server's own address.
        if (System.getProperty("trainer.api.url") == null) System.setProperty("trainer.api.url", server.baseUrl)
        try {
            // the user's answer to the system's permission dialog, which Robolectric does not show
            shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // three seconds at real pace, so background work (image loading) keeps up with the clock
            repeat(30) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
            val destination = activity.findNavController(R.id.nav_host_fragment).currentDestination
            println("Trainer server: ${server.baseUrl}")
            // An empty label is printed for a destination without one, followed by the resource
            // name of its id.
            println("Destination: ${destination?.label ?: ""} (${destination?.let { activity.resources.getResourceEntryName(it.id) }})")
            println("Visible texts:")
            val root = activity.window.decorView
            visibleTexts(root).forEach { println("  $it") }
            // Draws the decor view as laid out now. A width or height of 0 makes createBitmap
            // throw.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screenshot.png").absoluteFile
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: $file")
        } finally {
            // The server is stopped even when launching, drawing or saving fails.
            server.stop()
        }
    }

    private fun visibleTexts(view: View): List<String> = when {
        // Hidden views and everything under them are left out, and so are blank texts.
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
