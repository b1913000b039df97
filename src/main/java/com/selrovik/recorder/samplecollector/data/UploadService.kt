/*
 * A foreground service that uploads recorded frames to a remote image API. startService hands over
 * the recordings through a companion field and the credentials through intent extras;
 * onStartCommand builds the notification, parses the project context, gathers device metadata,
 * counts the frames and requests an auth token. The token callback launches a main-scope coroutine
 * that, for each recording, creates a remote folder and then uploads its frames, up to five at a
 * time, each as an upload-URL request followed by a PUT of the image file. Each successful PUT
 * marks the frame, and after the recording's last frame the recording, as uploaded in the
 * database; it also advances the progress notification. The companion flag isUploadRunning, read
 * and written by all callbacks, keeps a second upload from starting and is cleared on completion,
 * failure or destroy.
 */
package com.selrovik.recorder.samplecollector.data

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import at.nineyards.anyline.core.AssetException
import com.selrovik.recorder.samplecollector.MainActivity
import com.selrovik.recorder.samplecollector.R
import com.selrovik.recorder.samplecollector.model.AppDataBase
import com.selrovik.recorder.samplecollector.model.Frame
import com.selrovik.recorder.samplecollector.model.RecordingWithFrames
import com.google.gson.JsonObject
import io.anyline.trainer.ProjectContext
import io.anyline.trainer.TrainerUtils
import io.anyline.util.VersionUtil
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import org.json.JSONArray
import org.json.JSONObject
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadService() : Service(),
    CoroutineScope by MainScope(),
    TrainerUtils.TokenResultHandler {

    private var apiKey: String? = null
    private var uuid: String? = null
    /**
     * Number of frames whose PUT succeeded in this run; reset in onStartCommand and compared with
     * numberOfFramesToBeUploaded to detect the end of the upload.
     */
    var counter = 0
    /**
     * Sum of frame counts over all recordings of this run, e.g. recordings with 3 and 4 frames
     * give 7.
     */
    var numberOfFramesToBeUploaded = 0
    var projectName: String? = null
    /**
     * Taken from the companion recordingList on every start; the loop in onTokenResult iterates
     * this list.
     */
    private var recordingsToBeUploaded: ArrayList<RecordingWithFrames>? = null
    /**
     * Parsed from the "ProjectContext" extra; it is passed to the token request and supplies the
     * "apiUrl" prefix of every request URL.
     */
    var projectContext: ProjectContext? = null
    /**
     * Sent as "device" in every frame's metadata; assigned in onStartCommand before the token is
     * requested, so the upload code finds it set.
     */
    lateinit var deviceJSON: JSONObject

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * One builder reused for every notification update, first built in onStartCommand, so the
     * callbacks and createFailureNotification need onStartCommand to have run first.
     */
    lateinit var notificationBuilder: NotificationCompat.Builder

    /**
     * Assigned only on API 26 and later, where the channel is created; otherwise it stays null and
     * every ?.notify call posts nothing.
     */
    var notificationManager: NotificationManager? = null
    /**
     * The foreground notification and all later updates share this id, so each notify replaces the
     * previous text.
     */
    val notificationId = 1
    var mContext: Context? = null

    companion object {

        const val CHANNEL_ID = "ForegroundServiceChannel"
        /**
         * Shared by all instances and callbacks; startService does nothing while it is true.
         */
        var isUploadRunning = false
        /**
         * Carries the recordings to the service outside the intent; a null argument to
         * startService keeps the previous list.
         */
        var recordingList: ArrayList<RecordingWithFrames>? = null
        /**
         * A single thread, so the frame and recording updates run off the main thread in the order
         * they are submitted.
         */
        private val dbExecutor = Executors.newSingleThreadExecutor()

        /**
         * Missing preferences are sent as empty strings; onStartCommand ignores an empty project
         * context.
         */
        fun startService(context: Context, recordingList:ArrayList<RecordingWithFrames>?, projectName: String?) {
            if (!isUploadRunning) {
                val startIntent = Intent(context, UploadService::class.java)
                val sharedPrefs = context.getSharedPreferences("recorderSharedPrefs", Context.MODE_PRIVATE)
                if (recordingList != null) {
                    this.recordingList = recordingList
                }
                startIntent.putExtra("projectName", projectName)
                startIntent.putExtra("accessToken", sharedPrefs?.getString("access_token", ""))
                startIntent.putExtra("apiKey", sharedPrefs?.getString("apiKey", ""))
                startIntent.putExtra("UUID", sharedPrefs?.getString("uuid", ""))
                startIntent.putExtra("ProjectContext", sharedPrefs?.getString("ProjectContext", ""))
                ContextCompat.startForegroundService(context, startIntent)
            }
        }

        fun stopService(activity: Activity?) {
            val stopIntent = Intent(activity, UploadService::class.java)
            activity?.stopService(stopIntent)
        }
    }

    /**
     * The order matters: the channel must exist before the notification is built, and
     * startForeground must follow startForegroundService promptly or Android stops the service
     * with an error.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        createNotificationChannel()
        val notificationIntent = Intent(this, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(
            this,
            0, notificationIntent, 0
        )

        recordingsToBeUploaded?.clear()
        recordingsToBeUploaded = recordingList

        notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setOngoing(false)
            .setContentTitle("Anyline Collector")
            .setContentText("Upload in progress...")
            .setSmallIcon(R.drawable.ic_anyline_logo)
            .setContentIntent(pendingIntent);

        val notification: Notification = notificationBuilder.build()
        startForeground(notificationId, notification)

        // Checked before the recording update in the PUT callback.
        mContext = applicationContext

        projectName = intent?.getStringExtra("projectName")
        apiKey = intent?.getStringExtra("apiKey")
        uuid = intent?.getStringExtra("UUID")
        val projectContextString = intent?.getStringExtra("ProjectContext")

        // Only a non-empty value is parsed; the empty-string default from startService leaves
        // projectContext unset.
        projectContextString?.takeIf { it.isNotEmpty() }?.let {
            projectContext = ProjectContext(applicationContext, JSONObject(it))
        }

        val jsonObject = JSONObject()
        val sharedPrefs = getSharedPreferences("recorderSharedPrefs", Context.MODE_PRIVATE)
        // "no uuid" is sent when the preferences hold no uuid.
        jsonObject.put("uuid", sharedPrefs?.getString("uuid", "no uuid"))
        jsonObject.put("manufacturer", Build.MANUFACTURER)
        jsonObject.put("model", Build.MODEL)
        jsonObject.put("os", "Android")
        jsonObject.put("sdkVersion", VersionUtil.getAnylineVersion())
        jsonObject.put("osVersion", Build.VERSION.SDK_INT.toString())
        deviceJSON = jsonObject

        // Counted again on each start so progress and completion refer only to this run's
        // recordings.
        numberOfFramesToBeUploaded = 0
        recordingsToBeUploaded?.let {
            for (recording in it){
                numberOfFramesToBeUploaded += recording.frames.size
            }
            counter = 0
        }

        updateTokenForUpload()
        // Sticky restarts pass a null intent, so the parameter is nullable.
        return START_STICKY_COMPATIBILITY
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the MainScope, stopping any upload loop still running in onTokenResult, and so
        // lets a later startService start a new upload.
        coroutineContext.cancel()
        isUploadRunning = false
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                "Sample Collector Upload",
                NotificationManager.IMPORTANCE_LOW
            )
            val manager = getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(serviceChannel)
            notificationManager = manager
        }
    }

    /**
     * Failures from the token request itself are handled here; the successful path continues in
     * onTokenResult.
     */
    private fun updateTokenForUpload() {

        try {
            // The token comes back asynchronously through onTokenResult. An AssetException ends the
            // foreground state with the failure notification.
            TrainerUtils.getAuthToken(projectContext, this)
        } catch (e: AssetException) {
            e.printStackTrace()
            createFailureNotification()
        }
    }

    /**
     * Runs the whole upload on the main dispatcher; the network calls suspend instead of blocking
     * it.
     */
    override fun onTokenResult(token: String?) {
        launch{
            // Set only once the token arrives, so a second start before then is not blocked by
            // startService; its token then finds the flag set and starts no second upload.
            if (isUploadRunning) return@launch
            isUploadRunning = true
            recordingsToBeUploaded?.let {
                for(recording in it){
                    val folderId = initUpload(token, recording)
                    // An empty id means the folder request failed; cancel ends this launched
                    // coroutine, and the empty id also skips uploadImages for this recording.
                    if(folderId == ""){
                        cancel("Could not create folder")
                    }

                    // A null id, from a successful response whose body has no "id", skips the
                    // recording without cancelling the loop.
                    if(token != null && folderId!= null && folderId.isNotEmpty()){
                        uploadImages(recording, folderId, token)
                    }
                }
            }
        }
    }
    /**
     * Returns "" on a network error or a non-success response, null when the body lacks "id", and
     * the folder id otherwise; the geo data of the first frame is sent as the body, so the
     * recording must hold at least one frame.
     */
    private suspend fun initUpload(token: String?, recording: RecordingWithFrames): String? {

        val response = try {
            RestAPIService.RetrofitApi.retrofitService.createFolder("Bearer ${token}",
                "${projectContext?.getParameter("apiUrl") as String}/image/v1/project/${projectName}/folder"
                ,
                recording.frames[0].geoData
                )
        } catch (e: IOException) {
            // No network: reported like a refused folder.
            createFailureNotification()
            return ""
        }
        var folderId: String? = null
        if (!response.isSuccessful) {
            createFailureNotification()
            folderId = ""
        }else{
            // Reads the "id" member of the JSON body as a string.
            folderId = response.body()?.get("id")?.asString
        }

        return folderId
    }

        /**
         * Each frame becomes an inner flow that emits nothing; toMap only collects them, so the
         * call returns once every frame's upload-URL request has been answered, with at most five
         * running at once.
         */
        private suspend fun uploadImages(recording: RecordingWithFrames, folderId:String?, token: String?){

        recording.frames.asFlow().flatMapMerge(concurrency = 5) { frame ->
            flow<Pair<String, String>> {

                val pathToImage = frame.pathToImage
                try{
                    val file = File(pathToImage)

                    val cutoutRect = JSONArray(frame.cutoutRect)

                    // English locale keeps the digits and field names independent of the device
                    // locale; the time is the upload time, not the capture time.
                    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.ENGLISH)
                    val currentDate = sdf.format(Date())

                    val metaDataJSON = JSONObject()
                    metaDataJSON.put("cutoutRect", cutoutRect)
                    metaDataJSON.put("timeStamp", currentDate)

                    // A map lets JSONObject wrap the nested metadata and device objects; fileName
                    // must match the key that onResponse later looks up in the response body.
                    val arrivalJSON = HashMap<String, Any?>()
                    arrivalJSON["project"] = projectName.toString()
                    arrivalJSON["metaData"] = metaDataJSON
                    arrivalJSON["folder"] = folderId
                    arrivalJSON["fileName"] = file.name
                    arrivalJSON["device"] = deviceJSON

                    // Only builds the call; it is enqueued in retrofitSuspendCall.
                    val uploadUrl =  RestAPIService.RetrofitApi.retrofitService.getUploadURL(
                        "Bearer $token",
                        "${projectContext?.getParameter("apiUrl") as String}/image/v1/collected",
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSONObject(arrivalJSON).toString())
                        )

                    retrofitSuspendCall(uploadUrl, frame, recording)

                }catch(e: FileNotFoundException) {
                    // Removes the foreground notification; the other frames of the flow continue.
                    stopForeground(true)
                    e.printStackTrace()
                }
            }
        }.toMap()
    }

    /**
     * Turns the callback-based call into a suspension that resumes with null on a transport
     * failure and with the response otherwise.
     */
    suspend fun retrofitSuspendCall(request: Call<JsonObject>, frame: Frame, recording: RecordingWithFrames) = suspendCoroutine<Response<JsonObject>?> { continuation ->
        request.enqueue(object: Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                isUploadRunning = false
                notificationBuilder.setContentText("There was an issue uploading the selected recordings. Please try again! ")
                notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText("There was an issue uploading the selected recordings. Please try again!"))
                notificationBuilder.setOngoing(false)
                notificationManager?.notify(notificationId, notificationBuilder.build())
                continuation.resumeWith(Result.success(null))
            }
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    val file = File(frame.pathToImage)
                    // toString of a JSON string keeps its quotes, e.g. the string abc prints as
                    // "abc", hence the quote removal below; a missing entry yields "null".
                    val uploadUrl = response.body()?.get(file.name)?.asJsonObject?.get("uploadUrl").toString()
                    RestAPIService.RetrofitApi.retrofitService.putUpload(uploadUrl.replace("\"", ""),
                        RequestBody.create(MediaType.parse("image/jpeg"), file)
                    ).enqueue(object : RetryCallback<Void>() {
                        override fun onResponse(call: Call<Void>, response: Response<Void>) {
                            if (response.isSuccessful) {
                                // Updating frame
                                dbExecutor.execute {
                                    // Room-style DAO calls must run off the main thread; these
                                    // callbacks arrive on the main thread, so the writes go to one
                                    // shared executor.
                                    AppDataBase.getInstance(this@UploadService).frameDAO().updateFrame(frame.id, true)
                                }
                                // Updating recording if it is the last frame
                                if (frame.id == recording.frames.last()?.id) {
                                    dbExecutor.execute {
                                        mContext?.let{
                                            AppDataBase.getInstance(this@UploadService).frameDAO().updateRecording(recording.recording.recordId, true)
                                        }
                                    }
                                }

                                // The text is set before the increment, so the first success shows
                                // 0 of the total.
                                notificationBuilder.setContentText("Uploading images.." + " (" + counter + " / " + numberOfFramesToBeUploaded + ")")
                                notificationManager?.notify(notificationId, notificationBuilder.build())

                                counter ++
                                if ((counter / numberOfFramesToBeUploaded) == 1) {
                                    stopForeground(true)
                                    notificationBuilder.setContentText("All selected recordings were successfully uploaded!")
                                    notificationBuilder.setOngoing(false)
                                    notificationManager?.notify(notificationId, notificationBuilder.build());
                                    isUploadRunning = false
                                }

                            } else if (response.code() != 400 && response.code() != 401) {
                                // request not successful
                                createFailureNotification()
                            }
                        }

                        // A transport failure of the PUT clears the flag and shows the retry text
                        // but keeps the foreground state.
                        override fun onFailure(call: Call<Void>, t: Throwable) {
                            isUploadRunning = false
                            notificationBuilder.setContentText("There was an issue uploading the selected recordings. Please try again! ")
                            notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText("There was an issue uploading the selected recordings. Please try again!"))
                            notificationBuilder.setOngoing(false)
                            notificationManager?.notify(notificationId, notificationBuilder.build())
                        }
                    })

                    // Resumes as soon as the upload-URL request succeeds, before the PUT finishes,
                    // so the flatMapMerge limit of 5 bounds URL requests in flight, not file
                    // transfers. A failure or a non-success response resumes it too.
                    continuation.resumeWith(Result.success(response))

                } else {
                    // A failed upload-URL request still resumes the caller, so the remaining
                    // frames go on.
                    createFailureNotification()
                    continuation.resumeWith(Result.success(response))
                }
            }
        })
    }

    /**
     * Collects the pairs into a map, suspending until the flow completes.
     */
    private suspend fun <K, V> Flow<Pair<K, V>>.toMap(): Map<K, V> =
        mutableMapOf<K, V>().apply {
            collect { (k, v) ->
                put(k, v)
            }
        }


    /**
     * stopForeground(true) removes the notification, and the notify below posts it again under the
     * same id with the connectivity message, no longer tied to the foreground state.
     */
    fun createFailureNotification(){
        stopForeground(true)
        notificationBuilder.setOngoing(false)
        notificationBuilder.setContentText("There was a connectivity issue. Please check your network connection and try again!")
        notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText("There was a connectivity issue. Please check your network connection and try again!"))
        notificationManager?.notify(notificationId, notificationBuilder.build())
        isUploadRunning = false
    }
}
