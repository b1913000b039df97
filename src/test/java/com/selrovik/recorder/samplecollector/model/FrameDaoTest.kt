/*
 * Checks the generated DAO and the Converters against an in-memory Room database that is built for
 * each test instance and closed after each test. allowMainThreadQueries lets the suspend DAO calls
 * run inside runBlocking on the test thread. A separate test calls AppDataBase.getInstance from
 * four threads at once and expects a single instance back.
 */
package com.selrovik.recorder.samplecollector.model

import androidx.lifecycle.LiveData
import androidx.room.Room
import com.selrovik.recorder.samplecollector.Await
import com.selrovik.recorder.samplecollector.ui.recorder.freshSingletons
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Callable
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.Executors

/** FrameDAO_Impl's SQL against AppDataBase_Impl's tables, and the cutout's Converters. */
@RunWith(RobolectricTestRunner::class)
class FrameDaoTest {
    /**
     * An in-memory database, so each test starts with empty tables and shares nothing with the
     * app's singleton.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDataBase::class.java).allowMainThreadQueries().build()
    private val dao = db.frameDAO()

    @After
    fun close() = db.close()

    /**
     * Only the recording id, the cutout and the file name vary; the other fields are fixed.
     */
    private fun frame(recording: Int, cutout: ArrayList<Int>, name: String) =
        Frame("proj", "defaultCustomer", recording, "1700000000", false, cutout, "REC_x", "/files/proj/REC_x/$name", name)

    /**
     * Subscribes with observeForever and waits until Room's query delivers a non-null value on its
     * background executor.
     */
    private fun <T> LiveData<T>.now(): T {
        var value: T? = null
        observeForever { value = it }
        Await.until(20) { value != null }
        return value!!
    }

    @Test
    fun firstCallersAtOnceShareOneDatabase() {
        freshSingletons()
        // The barrier releases all four threads together, so their first getInstance calls
        // overlap.
        val barrier = CyclicBarrier(4)
        val pool = Executors.newFixedThreadPool(4)
        val instances = (1..4).map { pool.submit(Callable { barrier.await(); AppDataBase.getInstance(RuntimeEnvironment.getApplication()) }) }
            .map { it.get() }
        pool.shutdown()
        // A single distinct instance means the concurrent first calls shared one database.
        assertEquals(1, instances.toSet().size)
        freshSingletons()
    }

    @Test
    fun recordingsWithTheirFramesByProjectUpdatedAndDeleted() = runBlocking {
        dao.insertRecording(Recording(1, false, "01-02-2024", "proj"))
        dao.insertRecording(Recording(2, false, "01-02-2024", "other"))
        dao.insertFrame(frame(1, arrayListOf(10, 20, 300, 200), "IMG_000001.jpg"))
        dao.insertFrame(frame(1, arrayListOf(), "IMG_000002.jpg"))
        dao.insertFrame(frame(2, arrayListOf(1, 1, 1, 1), "IMG_000001.jpg"))

        val all = dao.loadAllRecordings("proj").now()
        assertEquals(listOf(1), all.map { it.recording.recordId })
        assertEquals(listOf("IMG_000001.jpg", "IMG_000002.jpg"), all[0].frames.map { it.imageName })
        assertEquals(listOf(listOf(10, 20, 300, 200), listOf()), all[0].frames.map { it.cutoutRect })
        // Frame ids are assigned 1, 2 and 3 in insert order, so recording 1 owns frames 1 and 2.
        assertEquals(listOf(1, 2), dao.getPreviewFrames(1).map { it.id })
        assertEquals(listOf(3), dao.getRecording(2).frames.map { it.id })

        dao.updateFrame(2, true)
        dao.updateRecording(1, true)
        // Only frame 2 was marked, so frames 1 and 3 stay not uploaded.
        assertEquals(listOf(false, true, false), (1..3).map { dao.loadFrameById(it).isUploaded })
        assertTrue(dao.getRecording(1).recording.isUploaded)
        assertEquals(false, dao.getRecording(2).recording.isUploaded)

        dao.deleteRecording(1)
        assertTrue(dao.loadAllRecordings("proj").now().isEmpty())
        assertEquals(listOf(2), dao.loadAllRecordings("other").now().map { it.recording.recordId })
    }

    @Test
    fun convertersKeepTheCommaJoinedForm() {
        val converters = Converters()
        // Each element is written with a leading comma, so [3, -7] becomes ",3,-7", and parsing
        // skips the empty pieces, so ",3,,-7" gives [3, -7].
        assertEquals(",3,-7", converters.writingStringFromList(arrayListOf(3, -7)))
        assertEquals(listOf(3, -7), converters.gettingListFromString(",3,,-7"))
        assertEquals("", converters.writingStringFromList(arrayListOf()))
        assertTrue(converters.gettingListFromString("").isEmpty())
    }
}
