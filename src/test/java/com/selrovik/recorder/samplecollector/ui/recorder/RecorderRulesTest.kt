/*
 * Checks the rules behind the recorder and gallery directly, without launching an activity: view
 * models are built from the test Application, and the grid is a bare RecyclerView with a
 * GridLayoutManager. Frame saving is checked by reading the written JPEG and the Frame row back;
 * record numbering by building successive view models; selection through addSelectedRecording; and
 * the date rows through the adapter's items and the span lookup. freshSingletons runs before and
 * after each test, so every view model works on a database of its own Application.
 */
package com.selrovik.recorder.samplecollector.ui.recorder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrovik.recorder.samplecollector.adapters.RecordingAdapter
import com.selrovik.recorder.samplecollector.adapters.bindRecyclerView
import com.selrovik.recorder.samplecollector.model.DateSeparatorItem
import com.selrovik.recorder.samplecollector.model.Recording
import com.selrovik.recorder.samplecollector.model.RecordingWithFrames
import io.anyline.models.AnylineImage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The rules of the recorder and the gallery: frame files and rows, record numbers, selection, and the grid's date rows. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecorderRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun fresh() = freshSingletons()

    @After
    fun reset() = freshSingletons()

    @Test
    fun frameIsSavedAsNumberedJpegOfItsRecordingFolder() {
        // The project name gives the top folder, and incrementRecording comes first so the frame
        // belongs to recording 1.
        val model = RecorderViewModel(app).apply { updateProjectName("proj"); incrementRecording() }
        val image = AnylineImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) })
        // Frame number 7 names IMG_000007.jpg, the list is the cutout rect, and the stamp names
        // the REC_ folder.
        model.insert(image, 7, arrayListOf(1, 2, 30, 20), "2024_01_02_03_04_05")

        // The path is filesDir, then the project, then REC_ plus the stamp, then IMG_ plus the
        // frame number in six digits.
        val file = File(app.filesDir, "proj/REC_2024_01_02_03_04_05/IMG_000007.jpg")
        val bytes = file.readBytes()
        // The pixel at (20, 15), the centre of the 40 by 30 frame, is still blue within near's
        // tolerance.
        assertTrue(near(Color.BLUE, BitmapFactory.decodeByteArray(bytes, 0, bytes.size).getPixel(20, 15)))
        val frame = model.getCurrentFrames().single()
        // geoData holds the recording folder's name, as asserted here.
        assertEquals(listOf("IMG_000007.jpg", file.path, "REC_2024_01_02_03_04_05", "proj"),
            listOf(frame.imageName, frame.pathToImage, frame.geoData, frame.projectId))
        assertEquals(listOf(1, 2, 30, 20), frame.cutoutRect)
        assertEquals(1, frame.recordingId)
        // Queued main-looper work runs before the counter is read; one saved frame gives 1.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, model.getCounter().value)
    }

    @Test
    fun recordNumbersGoOnAcrossStarts() {
        // The first view model counts recordings 1 and 2.
        RecorderViewModel(app).apply { incrementRecording(); incrementRecording() }
        // A fresh view model goes on from there, so the next recording is number 3 rather than 1.
        val model = RecorderViewModel(app).apply { incrementRecording() } // the app started again
        runBlocking { model.insertRecording("2024_01_02_03_04_05") }
        assertEquals(3, model.getCurrentRecording()!!.recordId)
    }

    @Test
    fun selectingARecordingAgainDeselectsIt() {
        val model = RecorderViewModel(app)
        // Adding 3 a second time removes it, so only 5 stays checked.
        listOf(3, 5, 3).forEach { model.addSelectedRecording(it) }
        assertEquals(listOf(5), model.getCheckedList())
    }

    @Test
    fun eachNewDateStartsAFullWidthSeparatorRow() {
        val grid = RecyclerView(app).apply {
            // Three columns, so a full-width row has span size 3.
            layoutManager = GridLayoutManager(app, 3)
            adapter = RecordingAdapter(RecordingAdapter.OnClickListener { }, RecordingAdapter.OnLongClickListener { })
        }
        // The fourth recording goes back to the first date after a different one.
        val dates = listOf("01-02-2024", "01-02-2024", "03-02-2024", "01-02-2024")
        grid.bindRecyclerView(dates.mapIndexed { i, d -> RecordingWithFrames(Recording(i + 1, false, d, "proj"), listOf()) })

        val items = (grid.adapter as RecordingAdapter).items
        // A separator starts whenever the date differs from the previous recording's, not once per
        // distinct date, so the first date's separator appears twice.
        assertEquals(listOf<Any>("01-02-2024", 1, 2, "03-02-2024", 3, "01-02-2024", 4),
            items.map { if (it is DateSeparatorItem) it.date else (it as RecordingWithFrames).recording.recordId })
        val spans = (grid.layoutManager as GridLayoutManager).spanSizeLookup
        // Separators at positions 0, 3 and 5 take all three columns; recordings take one.
        assertEquals(listOf(3, 1, 1, 3, 1, 3, 1, 1), (0..7).map { spans.getSpanSize(it) })
    }
}
