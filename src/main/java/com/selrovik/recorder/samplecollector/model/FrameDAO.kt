/*
 * Declares every Room query on the frames and recordings tables. Suspend methods run as
 * coroutines, LiveData methods emit again whenever the tables change, and plain methods run
 * synchronously on the caller's thread.
 */
package com.selrovik.recorder.samplecollector.model

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FrameDAO {

    // Insert the frame in the database, replacing any frame with the same id
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFrame(frame: Frame)

    @Query("SELECT * FROM frames where id = :frameId")
    fun loadFrameById(frameId: Int): Frame

    @Delete
    suspend fun deleteFrame(frame: Frame)

    @Query("Update frames set isUploaded = :isFrameUploaded where id = :frameId")
    fun updateFrame(frameId: Int, isFrameUploaded: Boolean)

    /**
     * Returns at most four frames with the greatest timeStamp across the whole table, with
     * timeStamp compared as text.
     */
    @Query("SELECT * FROM frames ORDER BY timeStamp DESC LIMIT 4")
    suspend fun getPreviewFrames(currentRecording: Int): List<Frame>

    @Query("SELECT * FROM frames ORDER BY timeStamp DESC")
    fun loadAllFrames(): LiveData<List<Frame>>

    @Query("SELECT * FROM recordings where id = :recordingId")
    fun loadRecordingById(recordingId: Int): LiveData<Recording>

    /**
     * Transaction makes the recording rows and their related frames load as one consistent read.
     */
    @androidx.room.Transaction
    @Query("SELECT * FROM recordings WHERE projectId = :projectName ORDER BY date DESC")
    fun loadAllRecordings(projectName: String): LiveData<List<RecordingWithFrames>>

    @androidx.room.Transaction
    @Query("SELECT * FROM recordings WHERE id = :recordNumber")
    suspend fun getRecording(recordNumber: Int): RecordingWithFrames

    /**
     * With REPLACE, a recording whose id already exists overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecording(recording: Recording)

    @Query("Update recordings set isUploaded = :isRecordingSelected where id = :recordingId")
    fun updateRecording(recordingId: Int, isRecordingSelected: Boolean)

    /**
     * Deletes only the recording row; frames whose recordingId points at it are left in place by
     * this query.
     */
    @Query("DELETE FROM recordings where id = :id")
    suspend fun deleteRecording(id: Int)
}
