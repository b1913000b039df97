/*
 * Gives the rest of the app one entry point to the shared database, passing each call straight to
 * the DAO. projectName is read on each loadAllRecordings call, so a change affects only later
 * calls.
 */
package com.selrovik.recorder.samplecollector.model

import android.app.Application
import androidx.lifecycle.LiveData

class Repository(application: Application, var projectName: String) {

    private val frameDAO = AppDataBase.getInstance(application).frameDAO()
    /**
     * Built once per repository, so every loadAllFrames caller gets the same LiveData.
     */
    private var allFrames: LiveData<List<Frame>> = frameDAO.loadAllFrames()

    suspend fun insert(frame: Frame) {
        return frameDAO.insertFrame(frame)
    }

    fun loadAllRecordings(): LiveData<List<RecordingWithFrames>> {
        return frameDAO.loadAllRecordings(projectName)
    }

    fun loadAllFrames(): LiveData<List<Frame>> {
        return allFrames
    }

    suspend fun insertRecording(recording: Recording) {
        return frameDAO.insertRecording(recording)
    }

    /**
     * Not suspending, so the DAO update runs on the calling thread.
     */
    fun updateRecording(recordingId: Int, isUploaded: Boolean) {
        return frameDAO.updateRecording(recordingId, isUploaded)
    }

    suspend fun delete(id: Int) {
        return frameDAO.deleteRecording(id)
    }

    fun updateFrame(frameId: Int, isUploaded: Boolean) {
        return frameDAO.updateFrame(frameId, isUploaded)
    }


    suspend fun getPreviewFrames(currentRecording: Int): List<Frame> {
        return frameDAO.getPreviewFrames(currentRecording)
    }

    suspend fun getRecording(recordNumber: Int): RecordingWithFrames {
        return frameDAO.getRecording(recordNumber)
    }

}
