/*
 * Runs MainActivity under Robolectric with recordings written straight into the database and files
 * by storeRecording, then drives the gallery through view clicks and reads back the adapter's
 * items, the tab labels and RecorderViewModel state. The helpers work together: gallery clicks the
 * recorder's gallery button and waits for the grid, and rows flattens the adapter items so that
 * one assertEquals checks both the grouping under dates and the order. Views that appear only
 * after navigation or binding are awaited with Await.until before they are read. Each test starts
 * and ends with freshSingletons, so the database and view model factory belong to the current
 * Application.
 */
package com.selrovik.recorder.samplecollector.ui.recorder

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.ViewSwitcher
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.selrovik.recorder.samplecollector.Await
import com.selrovik.recorder.samplecollector.MainActivity
import com.selrovik.recorder.samplecollector.R
import com.selrovik.recorder.samplecollector.adapters.RecordingAdapter
import com.selrovik.recorder.samplecollector.idle
import com.selrovik.recorder.samplecollector.model.DateSeparatorItem
import com.selrovik.recorder.samplecollector.model.RecordingWithFrames
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The gallery of the project's recordings, its selection, and the preview of one recording. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryTest {
    /**
     * The Application Robolectric makes for this test; storeRecording writes its rows and JPEGs
     * under it.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One colour for every frame of the stored recordings; only the preview test compares pixels,
     * with near allowing for JPEG loss.
     */
    private val red = Color.rgb(220, 30, 30)

    /**
     * A database left from an earlier test would still hold that test's Application, so each test
     * drops it first.
     */
    @Before
    fun fresh() = freshSingletons()

    /**
     * Dropped again afterwards, so the next test class also starts without this test's database.
     */
    @After
    fun reset() = freshSingletons()

    /** Opens the gallery from the recorder and waits until its grid shows [rows] items. */
    private fun gallery(activity: MainActivity, rows: Int): RecyclerView {
        // The grid exists only after navigation to the gallery, hence the wait that follows.
        activity.findViewById<View>(R.id.button_gallery).performClick()
        Await.until(20) { activity.findViewById<RecyclerView?>(R.id.photos_grid) != null }
        val grid: RecyclerView = activity.findViewById(R.id.photos_grid)
        // Waiting for both the item count and the laid-out children lets later
        // findViewHolderForAdapterPosition calls find every row; rows counts date separators too,
        // so three recordings on two dates give 5.
        Await.until(20) { grid.adapter?.itemCount == rows && grid.childCount == rows }
        return grid
    }

    /**
     * Separators become their date string and recordings their recordId; any other item type would
     * fail the cast.
     */
    private fun rows(grid: RecyclerView) = (grid.adapter as RecordingAdapter).items
        .map { if (it is DateSeparatorItem) it.date else (it as RecordingWithFrames).recording.recordId }

    private fun tabs(activity: MainActivity) = activity.findViewById<TabLayout>(R.id.tablayout_gallery)

    /**
     * Reads every tab's label in tab order, such as "All (3)".
     */
    private fun tabTexts(activity: MainActivity) = tabs(activity).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    @Test
    fun recordingsUnderDatesInTabsAndTapOpensPreview() {
        // Two recordings share the first date, one of them uploaded; the third has the second
        // date.
        storeRecording(app, 1, "01-02-2024", false, red)
        storeRecording(app, 2, "01-02-2024", true, red)
        storeRecording(app, 3, "03-02-2024", false, red)
        val activity = startLoggedIn()
        // 5 rows: 3 recordings plus 2 date separators.
        val grid = gallery(activity, 5)
        assertEquals(listOf("All (3)", "Not uploaded(2)", "Uploaded(1)"), tabTexts(activity))
        // Each separator comes right before the recordings of its date.
        assertEquals(listOf<Any>("01-02-2024", 1, 2, "03-02-2024", 3), rows(grid))
        assertTrue(Await.texts(grid).containsAll(listOf("01-02-2024", "03-02-2024")))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_empty_gallery).visibility)

        // The second tab drops uploaded recording 2; both separators stay because each date still
        // has a recording.
        tabs(activity).getTabAt(1)!!.select()
        assertEquals(listOf<Any>("01-02-2024", 1, "03-02-2024", 3), rows(grid))
        // The third tab keeps only recording 2, and the second date's separator goes because no
        // recording is left under it.
        tabs(activity).getTabAt(2)!!.select()
        assertEquals(listOf<Any>("01-02-2024", 2), rows(grid))
        // Position 1 is recording 2, the row right below its date separator.
        Await.until(20) { grid.findViewHolderForAdapterPosition(1) != null }
        val item = grid.findViewHolderForAdapterPosition(1)!!.itemView
        // The upload status icon shows for an uploaded recording.
        assertEquals(View.VISIBLE, item.findViewById<View>(R.id.iv_upload_status).visibility)

        // A tap opens the preview and makes the tapped recordId the current recording in the
        // activity's view model.
        item.performClick()
        assertEquals(R.id.nav_preview, activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
        assertEquals(2, ViewModelProvider(activity).get(RecorderViewModel::class.java).getCurrentRecordingId())
    }

    @Test
    fun longPressSelectsThenUploadOfflineSelectAllAndDelete() {
        // Every JPEG written for both recordings, checked at the end to be gone from disk.
        val files = storeRecording(app, 1, "01-02-2024", false, red) + storeRecording(app, 2, "03-02-2024", false, red)
        val activity = startLoggedIn()
        // 4 rows: 2 separators and 2 recordings, so recordings sit at positions 1 and 3.
        val grid = gallery(activity, 4)
        val model = ViewModelProvider(activity).get(RecorderViewModel::class.java)
        // Long-presses the row at an adapter position, which toggles its recording in the checked
        // list.
        fun press(position: Int) = grid.findViewHolderForAdapterPosition(position)!!.itemView.performLongClick()

        press(1)
        assertEquals(listOf(1), model.getCheckedList())
        activity.findViewById<View>(R.id.action_upload).performClick() // no network known: offline
        Await.until(20) { "You are offline. Check your internet connection and try again!" in Await.texts(activity.window.decorView) }
        // A failed upload still clears the selection.
        assertTrue(model.getCheckedList().isEmpty())

        // A long press on recording 2 starts a selection again; select all then adds recording 1,
        // and toSet ignores the order.
        press(3)
        activity.findViewById<View>(R.id.action_select_all).performClick()
        assertEquals(setOf(1, 2), model.getCheckedList().toSet())
        // Delete asks in an AlertDialog; its positive button confirms.
        activity.findViewById<View>(R.id.action_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // With both recordings gone the empty-gallery text shows.
        Await.until(20) { activity.findViewById<View>(R.id.tv_empty_gallery).visibility == View.VISIBLE }
        assertEquals("All (0)", tabTexts(activity)[0])
        assertTrue(files.none { it.exists() })
    }

    @Test
    fun cancelledDeleteKeepsItsSelectionOutOfTheNextDelete() {
        storeRecording(app, 1, "01-02-2024", false, red)
        storeRecording(app, 2, "03-02-2024", false, red)
        val activity = startLoggedIn()
        val grid = gallery(activity, 4)
        val model = ViewModelProvider(activity).get(RecorderViewModel::class.java)
        // Long-presses one row, asks for a delete and returns the confirmation dialog.
        fun delete(position: Int): AlertDialog {
            grid.findViewHolderForAdapterPosition(position)!!.itemView.performLongClick()
            activity.findViewById<View>(R.id.action_delete).performClick()
            return ShadowDialog.getLatestDialog() as AlertDialog
        }

        // Refusing the delete also clears the checked list.
        delete(1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs pending main-thread work before the checked list is read.
        idle()
        assertTrue(model.getCheckedList().isEmpty())
        delete(1).cancel() // Back
        idle()
        assertTrue(model.getCheckedList().isEmpty())
        // If recording 1 were still checked from the refused or cancelled dialogs, it would go too
        // and the grid would be empty; only recording 2 is deleted, leaving recording 1 under its
        // date.
        delete(3).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Await.until(20) { tabTexts(activity)[0] == "All (1)" }
        assertEquals(listOf<Any>("01-02-2024", 1), rows(grid))
    }

    @Test
    fun previewSeekBarStepsThroughTheRecordingsFrames() {
        // Three distinct colours, one for each frame of recording 2 in turn.
        val colours = intArrayOf(red, Color.rgb(30, 200, 60), Color.rgb(40, 60, 210))
        storeRecording(app, 1, "01-02-2024", false, red)
        storeRecording(app, 2, "01-02-2024", false, *colours)
        val activity = startLoggedIn()
        // Sets the current recording and navigates straight to the preview, without the gallery.
        ViewModelProvider(activity).get(RecorderViewModel::class.java).setCurrentRecordingId(2)
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.nav_preview)
        Await.until(20) { activity.findViewById<View?>(R.id.seekBar_frames) != null }
        val switcher: ViewSwitcher = activity.findViewById(R.id.iv_frame_preview)
        val seekBar: SeekBar = activity.findViewById(R.id.seekBar_frames)
        // (Robolectric's ViewAnimator shadow keeps its own displayed child, so which of the two views is
        // shown is not followed here: the frame is looked for in both)
        fun shows(colour: Int) = (0..1).any { i ->
            ((switcher.getChildAt(i) as ImageView).drawable as? BitmapDrawable)?.bitmap?.let { near(colour, it.getPixel(it.width / 2, it.height / 2)) } == true
        }

        // The preview opens on the recording's first frame.
        Await.until(20) { shows(colours[0]) }
        // With three frames the seek bar runs up to 3, and progress n shows frame n: progress 3
        // shows colours[2].
        assertEquals(3, seekBar.max)
        seekBar.progress = 3
        Await.until(20) { shows(colours[2]) }
        // Moving back to 2 checks that stepping down shows the second frame again.
        seekBar.progress = 2
        Await.until(20) { shows(colours[1]) }
    }
}
