/*
 * Holds the state of a frame-capture session and links the screen to the repository and to
 * app-private storage. A recording number read from shared preferences identifies each session.
 * insertRecording creates the session row, and insert writes each captured image as a JPEG under
 * the project folder and queues a matching frame row. incrementRecording then advances and saves
 * the number for the next session. The shared imageName field carries the file name from insert
 * into saveImage, so those two must run in that order. A list of checked recording ids drives
 * selection, lookup against the loaded recordings, and deletion of both files and rows.
 */
package com.selrovik.recorder.samplecollector.ui.recorder

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selrovik.recorder.samplecollector.model.Frame
import com.selrovik.recorder.samplecollector.model.Recording
import com.selrovik.recorder.samplecollector.model.RecordingWithFrames
import com.selrovik.recorder.samplecollector.model.Repository
import io.anyline.models.AnylineImage
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecorderViewModel(application: Application) : AndroidViewModel(application) {
    private var isWifiAvailable : Boolean = false
    private var isMobileDataAvailable : Boolean = false

    private val PREFS_NAME = "recorderSharedPrefs"
    private val PREFS_RECORD_NUMBER = "recordNumber"
    private val PREFS_PROJECT_NAME = "projectName"

    private var mobileDataUploadEnabled : Boolean = false
    private var autoUploadEnabled : Boolean = false
    private var autoUploadPossible : Boolean = false
    private var shownMobileDataUpload : Boolean = false
    private var shownAutoUploadRunning : Boolean = false
    private var shownOfflineUpload : Boolean = false

    private val checkedList : MutableList<Int> = mutableListOf()
    private var currentFrames : MutableList<Frame> = mutableListOf()

    private val sharedPrefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Saved counter for recordings; it starts at 0 on first launch and changes only in
     * incrementRecording, which writes it back.
     */
    private var recordNumber : Int = sharedPrefs.getInt(PREFS_RECORD_NUMBER, 0)
    private var currentTimeStamp = System.currentTimeMillis()
    /**
     * Set in init to project, record number and timestamp, as in "defaultProject_0_<millis>", then
     * overwritten by each insert with the frame file name before saveImage reads it.
     */
    private var imageName : String
    private var projectName : String? = sharedPrefs.getString(PREFS_PROJECT_NAME, "defaultProject")

    private var counter : MutableLiveData<Int> = MutableLiveData()
    private var isRecording : MutableLiveData<Boolean> = MutableLiveData()

    private val mContext = application

    private var currentRecording : Recording? = null
    private var currentRecordingId : Int = 0
    private var currentRecordingWithFrames : RecordingWithFrames? = null

    /**
     * Built with the project name read from preferences; updateProjectName later points it at
     * another project.
     */
    val repository = Repository(application, projectName!!)

    private var recordings : LiveData<List<RecordingWithFrames>>

    /**
     * The repository property is declared above this block, so it is already initialised when
     * loadAllRecordings is called here.
     */
    init {
        recordings = repository.loadAllRecordings()
        counter.value = 0
        isRecording.value = false
        imageName = "${projectName}_${recordNumber}_$currentTimeStamp"
    }

    fun isMobileDataAvailable() : Boolean { return isMobileDataAvailable }
    fun setMobileDataAvailable(available : Boolean) { isMobileDataAvailable = available }
    fun isWifiAvailable() : Boolean { return isWifiAvailable }
    fun setWifiAvailable(available : Boolean) { isWifiAvailable = available }
    fun getMobileDataUploadEnabled() : Boolean { return mobileDataUploadEnabled }
    fun setMobileDataUploadEnabled(mobileDataEnabled : Boolean) { mobileDataUploadEnabled = mobileDataEnabled }
    fun getAutoUploadEnabled() : Boolean { return autoUploadEnabled }
    fun setAutoUploadEnabled(uploadEnabled : Boolean) { autoUploadEnabled = uploadEnabled }
    fun getAutoUploadPossible() : Boolean { return autoUploadPossible }
    fun setAutoUploadPossible(uploadPossible : Boolean) { autoUploadPossible = uploadPossible }
    fun getShownMobileDataUpload() : Boolean { return shownMobileDataUpload }
    fun setShownMobileDataUpload(shown: Boolean) { shownMobileDataUpload = shown }
    fun getShownAutoUploadRunning() : Boolean { return shownAutoUploadRunning }
    fun setShownAutoUploadRunning(shown: Boolean) { shownAutoUploadRunning = shown }
    fun getShownOfflineUpload() : Boolean { return shownOfflineUpload }
    fun setShownOfflineUpload(shown: Boolean) { shownOfflineUpload = shown }

    fun getProjectName() : String? { return projectName }
    fun setProjectName(name : String?) { projectName = name }

    fun getCheckedList() : List<Int> { return checkedList }
    fun getCurrentRecordingId() : Int { return currentRecordingId }
    fun setCurrentRecordingId(recordId : Int) { currentRecordingId = recordId }
    fun getCurrentRecording() : Recording? { return currentRecording }
    fun setCurrentRecording(recording: Recording?) { currentRecording = recording }
    fun getCurrentFrames() : MutableList<Frame> { return currentFrames }
    fun setCurrentFrames(frames: MutableList<Frame>) { currentFrames = frames }
    fun getCurrentRecordingWithFrames() : RecordingWithFrames? { return currentRecordingWithFrames }
    fun setCurrentRecordingWithFrames(recording: RecordingWithFrames?) { currentRecordingWithFrames = recording }
    fun getCounter() : MutableLiveData<Int> { return counter }
    fun setCounter(value: MutableLiveData<Int>) { counter = value }
    fun isRecording() : MutableLiveData<Boolean> { return isRecording }
    fun setRecording(value: MutableLiveData<Boolean>) { isRecording = value }
    fun getRecordings() : LiveData<List<RecordingWithFrames>> { return recordings }
    fun setRecordings(recordings: LiveData<List<RecordingWithFrames>>) { this.recordings = recordings }

    fun insert(image : AnylineImage?, index : Int, cutoutRect : ArrayList<Int>, currentDateTime : String) {
        // The index is zero-padded to six digits, so index 42 becomes "IMG_000042.jpg" and names
        // sort in capture order.
        var frameName : String = "IMG_" + index.toString().padStart(6, '0')
        frameName = "$frameName.jpg"

        // saveImage reads the file name from this field rather than from a parameter.
        imageName = frameName

        // All images of one session share the folder REC_<currentDateTime> under the project
        // folder; a frame is built only when the write reports success.
        val status = saveImage(image, "REC_$currentDateTime")
        if(status) {
            projectName?.let {
                // The frame keeps the full file path so deleteSelectedRecordings can remove the
                // image later.
                val frame = Frame(it, "defaultCustomer", recordNumber,
                    currentTimeStamp.toString(), false, cutoutRect,
                    "REC_$currentDateTime", "${mContext.filesDir.path}/${projectName}/REC_$currentDateTime/$imageName", imageName)
                currentFrames.add(frame)

                // The frame is already in currentFrames before this IO write finishes, so
                // getCurrentRecordingList includes it before the row is stored.
                viewModelScope.launch(Dispatchers.IO) {
                    repository.insert(frame)
                }

                // insert runs off the main thread: the count is read and set on the main thread,
                // so two quick calls cannot both post the same count.
                viewModelScope.launch(Dispatchers.Main) { counter.value = counter.value?.plus(1) }
            }
        }
    }

    /**
     * Replaces the recordings LiveData with a new object; observers must fetch it again through
     * getRecordings to see the new project's list.
     */
    fun updateProjectName(projectName: String) {
        this.projectName = projectName
        repository.projectName = projectName
        recordings = repository.loadAllRecordings()
    }
    
    /**
     * Builds the Recording from the current recordNumber and today's date in day-month-year form,
     * stores it as currentRecording, then hands it to the repository off the main thread.
     */
    suspend fun insertRecording(currentDateTime: String) {
        withContext(Dispatchers.Default) {
            projectName?.let {
                currentRecording = Recording(recordNumber, false, SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date()), it)
            }

            currentRecording?.let {
                repository.insertRecording(it)
            }
        }
    }

    /**
     * Call when a session ends: it empties the in-memory frames and saves the next number, so the
     * next insertRecording and insert use a fresh record number; apply writes the preference
     * asynchronously.
     */
    fun incrementRecording() {
        recordNumber++
        currentFrames.clear()

        val edit = sharedPrefs.edit()
        edit.putInt(PREFS_RECORD_NUMBER, recordNumber)
        edit.apply()
    }

    /**
     * Creates the folder tree if missing and replaces any file of the same name; 90 is the JPEG
     * quality, and false is returned only when opening or writing the stream throws.
     */
    private fun saveImage(image : AnylineImage?, folderName : String) : Boolean {
        val bitmap : Bitmap? = image?.bitmap

        val filePath = "${mContext.filesDir.path}/$projectName/$folderName"
        val dir = File(filePath)
        dir.mkdirs()

        val file = File(dir, imageName)
        if (file.exists())
            file.delete()

        return try {
            FileOutputStream(file).use { out ->
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 90, out)

                out.flush()
            }

            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun deleteImage(filePath : String) : Boolean {
        return File(filePath).delete()
    }

    /**
     * Toggles membership, so calling twice with the same id leaves it unselected; remove takes the
     * value here, not an index.
     */
    fun addSelectedRecording(recordingId : Int) {
        if(checkedList.contains(recordingId)) {
            checkedList.remove(recordingId)
        } else {
            checkedList.add(recordingId)
        }
    }

    fun clearSelection() {
        checkedList.clear()
    }

    // Returns null when the recordings have not been loaded yet
    fun getSelectedRecording() : ArrayList<RecordingWithFrames>? {
        // Results follow the order in which ids were checked; an empty checkedList gives an empty
        // list even before the recordings load.
        val selectedList : ArrayList<RecordingWithFrames>? = arrayListOf()
        for(recId in checkedList) {
            recordings.value?.let {
                for(recording in it) {
                    if(recId == recording.recording.recordId) {
                        selectedList?.add(recording)
                    }
                }
            } ?: run {
                return null
            }
        }

        return selectedList
    }

    /**
     * Wraps the current recording with its in-memory frames, giving an empty list when
     * insertRecording has not run.
     */
    fun getCurrentRecordingList() : ArrayList<RecordingWithFrames> {
        val recordingList : ArrayList<RecordingWithFrames> = arrayListOf()
        currentRecording?.let {
            recordingList.add(RecordingWithFrames(it, currentFrames))
        }

        return recordingList
    }

    /**
     * Launches one coroutine per checked id; each filters the loaded recordings on the IO
     * dispatcher, deletes every frame file and then the row, and skips the id entirely if the
     * recordings are not loaded yet.
     */
    fun deleteSelectedRecordings() {
        for(recId in checkedList) {
            viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    recordings.value?.let {
                        val recordingsToDelete = it.filter { it.recording.recordId == recId }
                        for(entry in recordingsToDelete) {
                            for(frame in entry.frames) {
                               deleteImage(frame.pathToImage)
                            }
                        }
                        repository.delete(recId)
                    }
                }
            }
        }

        // Runs as soon as the coroutines are launched, not when they finish; each coroutine has
        // already captured its own recId, so clearing the list does not change which ids are
        // deleted.
        clearSelection()
    }

    /**
     * Reads frames for currentRecordingId, which the caller sets through setCurrentRecordingId
     * first; otherwise it is still 0.
     */
    suspend fun getPreviewFrames() : List<Frame> {
        return repository.getPreviewFrames(currentRecordingId)
    }
}
