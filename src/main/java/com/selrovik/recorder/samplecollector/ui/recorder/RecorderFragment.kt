/*
 * A camera recording screen that captures a burst of 25 frames from the scan view and hands them
 * to a shared view model, then decides whether to upload. On creation it first redirects
 * first-time or logged-out users through navigation, configures the scan view from a saved cutout
 * or a bundled default, and wires the record, flash and gallery buttons. A record tap stores a new
 * recording and starts a 200 ms ticker. A background coroutine then grabs one full-size camera
 * image per tick and inserts it together with the cutout rectangle. An observer on the view
 * model's counter ends the recording at 25 and either uploads at once or shows a snackbar that can
 * start or cancel the upload. All coroutines share one parent job, which onPause cancels.
 */
package com.selrovik.recorder.samplecollector.ui.recorder

import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import com.selrovik.recorder.samplecollector.R
import com.selrovik.recorder.samplecollector.data.UploadService
import com.selrovik.recorder.samplecollector.model.RecordingWithFrames
import com.google.android.material.snackbar.Snackbar

import io.anyline.camera.CameraController
import io.anyline.camera.CameraOpenListener
import io.anyline.models.AnylineImage
import io.anyline.view.AbstractScanViewPlugin
import io.anyline.view.ScanView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Acts as its own coroutine scope on the main thread, so plain launch calls run UI-side, and it
 * listens for camera open events to reset the recording state.
 */
class RecorderFragment : Fragment(), CoroutineScope, CameraOpenListener {
    /**
     * The getter reads progressJob on every access, so declaring the job below this property still
     * works; cancelling the job's children stops every coroutine launched here.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + progressJob

    private var isFlashOn = false
    lateinit var recorderAnimation: Animatable
    lateinit var scanView: ScanView
    /**
     * Local mirror of the view model's recording LiveData, kept current by the observer set up in
     * onCreateView and read by the click listeners.
     */
    var isRecording = false
    /**
     * Set by the snackbar's CANCEL action and read when that snackbar is dismissed, to skip the
     * upload for this one recording.
     */
    var abortUpload = false
    /**
     * Holds the most recently grabbed camera frame; it is written from the background frame loop.
     */
    var image: AnylineImage? = null

    private val progressJob: Job = Job()

    private var recorderDrawable: AnimatedVectorDrawable? = null

    val recorderViewModel: RecorderViewModel by activityViewModels()

    /**
     * Set in the snackbar callbacks so that repeated taps during an upload do not stack several
     * identical snackbars.
     */
    var snackBarShowing = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        /** Navigation for the Tour(onboarding) and for the profile (forced registration/login for first use **/
        val mPrefs = this?.activity?.getSharedPreferences("recorderSharedPrefs", Context.MODE_PRIVATE)
        // Navigation order: onboarding finished on the first start goes to the profile once and
        // clears the flag; unfinished onboarding goes to the slideshow; otherwise a logged-out
        // user goes to the profile. If the preferences are null, every comparison is false and no
        // navigation happens.
        if (mPrefs?.getBoolean("completed_onboarding", false) == true && mPrefs?.getBoolean("first_start", true) == true) {
            //do this if slideshow was completed
            mPrefs?.edit()?.putBoolean("first_start", false)?.apply()
            this.findNavController().navigate(R.id.action_nav_recorder_to_nav_profile)
        }
        else if(mPrefs?.getBoolean("completed_onboarding", false) == false){
            // Navigation is guarded because the slideshow action can fail from the current
            // destination; the error is only logged and the screen still builds.
            try {
                //navigate to slideshow
                this.findNavController().navigate(R.id.action_global_nav_slideshow)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
       else if(mPrefs?.getBoolean("isLoggedIn", false) == false){
            this.findNavController().navigate(R.id.action_global_nav_profile)
        }

        val root = inflater.inflate(R.layout.fragment_recorder, container, false)

        /** define record button **/
        val recordBtn = root.findViewById<View>(R.id.btn_record)

        /** define flash button  and set initial background**/
        val btnFlash = root.findViewById<ImageView>(R.id.btn_flash)

       btnFlash.background = activity?.getDrawable(R.drawable.flash_off)

        scanView = root.findViewById(R.id.scan_view)

        /**check for existing cutout configuration made in tour use view_config.json as default**/
        val cutoutString = mPrefs?.getString("cutout_config", "")
        cutoutString?.replace("[\n\r]","")
        // An empty or missing saved cutout falls back to the bundled view_config.json, and so does
        // saved JSON that fails to parse or is rejected by init.
        if (cutoutString == null || cutoutString.length == 0) {
            scanView.init("view_config.json")
        } else {
            try {
                scanView.init(JSONObject(cutoutString))
            } catch (e: Exception) {
                e.printStackTrace()
                scanView.init("view_config.json")
            }
        }

        /** set the title of the home fragment action bar according to the configurations **/
        (activity as AppCompatActivity?)?.supportActionBar?.setTitle(mPrefs?.getString("projectTitle", "Home"))

        /** listen for the camera being opened **/

        scanView.setCameraOpenListener(this)

        /**check which project is currently selected, if a new one, update viewmodel **/
        val projName = mPrefs?.getString("project_id", "defaultProject")

        // The view model keeps its project only when it differs from the saved project id, so
        // returning to this screen with the same project changes nothing.
        if(projName != null && projName != recorderViewModel.getProjectName()) {
            recorderViewModel.updateProjectName(projName);
        }

        // The record button's background must be an animatable drawable, otherwise this cast
        // throws while the view is created.
        recorderAnimation = recordBtn.background as Animatable


        recorderDrawable = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.recorder_button
        ) as AnimatedVectorDrawable

        // Starting and then immediately stopping leaves the button animation idle until a
        // recording actually begins.
        recorderAnimation.start()
        recorderAnimation.stop()

        /**observe if it is recording and then set the logic in var isRecording **/
        recorderViewModel.isRecording().observe(viewLifecycleOwner, Observer<Boolean> {
            // Collecting into a field lets the synchronous click handlers check the state without
            // reading LiveData each time.
            isRecording = it
        })

        /**counter is a livedata in [recorderViewModel] which is observed in this fragment
         * it counts every image save till max value of 25 and then reset the counter to 0
         */
        recorderViewModel.getCounter().observe(viewLifecycleOwner, Observer<Int> { counter ->
            if (counter == 25) {
                (recorderViewModel.isRecording()).value = false
                // The snackbar branches are tested in order and at most one runs: a one-time
                // warning about uploading over mobile data, a one-time warning about being
                // offline, or an immediate upload when no warning applies.
                activity?.run {
                    abortUpload = false
                    val snackbar = Snackbar.make(
                        root.findViewById<View>(R.id.cl_recorder),
                        "",
                        Snackbar.LENGTH_LONG
                    )
                    snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white))
                    val snackbarView = snackbar.view
                    snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    // auto upload enabled, no wifi but mobile data available, mobile data upload allowed and mobile data warning has not been shown before
                    if (recorderViewModel.getAutoUploadEnabled() &&
                        !recorderViewModel.isWifiAvailable() && recorderViewModel.isMobileDataAvailable() &&
                        recorderViewModel.getMobileDataUploadEnabled() &&
                        !recorderViewModel.getShownMobileDataUpload()
                    ) {
                        recorderViewModel.setShownMobileDataUpload(true)
                        snackbar.setText("No WiFi connection available, automatic upload will be done using your mobile data. Change settings to only upload later using WiFi.")
                        // A duration of 5000 ms replaces LENGTH_LONG, so the user has five seconds
                        // to press CANCEL before dismissal triggers the upload.
                        snackbar.duration = 5000
                        snackbar.setAction("CANCEL") {
                            abortUpload = true
                        }
                        snackbar.show()
                    } // offline warning
                    else if (recorderViewModel.getAutoUploadEnabled() && !recorderViewModel.getAutoUploadPossible() && !recorderViewModel.getShownOfflineUpload()) {
                        recorderViewModel.setShownOfflineUpload(true)
                        snackbar.setText("You are offline. Check your internet connection or continue and upload later from the gallery.")
                        snackbar.duration = 5000
                        snackbar.show()
                    } // auto upload
                    else if (recorderViewModel.getAutoUploadEnabled() && recorderViewModel.getAutoUploadPossible()) {
                        startUpload()
                    }
                    // The dismiss callback matters only for a snackbar that was shown. For
                    // example, after the mobile-data warning with no CANCEL press, dismissal
                    // rechecks that an upload is enabled and possible and then starts it.
                    snackbar.addCallback(object : Snackbar.Callback() {
                        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                            if (abortUpload) {
                            } else {
                                // start upload
                                if (recorderViewModel.getAutoUploadPossible() && recorderViewModel.getAutoUploadEnabled()) {
                                    startUpload()
                                }
                            }
                            super.onDismissed(transientBottomBar, event)
                        }
                    })
                }
                // Resetting to 0 keeps the 25 branch from firing again for the same recording.
                recorderViewModel.getCounter().value = 0

            }
        })
        /**
         * onClickListener for the record button
         */
            recordBtn.setOnClickListener {
                /** if there is an ongoing upload the user is informed that the operation is not allowed **/
                if(UploadService.isUploadRunning) {
                    // This snackbar only informs the user; because the same upload flag is checked
                    // below, no recording starts while an upload is running.
                    var snackbar = Snackbar.make(
                        root.findViewById<View>(R.id.cl_recorder),
                        "Please wait until your current upload is finished!",
                        Snackbar.LENGTH_LONG
                    )
                    snackbar.setActionTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                    val snackbarView = snackbar.view
                    snackbarView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                    snackbar.addCallback(object : Snackbar.Callback() {
                        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                            snackBarShowing = false
                            super.onDismissed(transientBottomBar, event)
                        }
                        override fun onShown(sb: Snackbar?) {
                            snackBarShowing = true
                            super.onShown(sb)
                        }
                    })
                    if(!snackBarShowing)
                        snackbar.show()
                }
                // if there is an ongoing recording or an ongoing upload the following operations will not be executed
                if (!isRecording && !UploadService.isUploadRunning) {
                    recorderViewModel.isRecording().value = true

                    // postValue resets the counter asynchronously on the main thread, so the
                    // counter observer sees the reset before frames arrive.
                    recorderViewModel.getCounter().postValue(0)


                    // Stores the cutout as left, top, width and height in visible-view pixels, and
                    // every frame of this recording is inserted with the same four values.
                    val usedCoordinates = ArrayList<Int>()
                    val customPlugin =
                        scanView.scanViewPlugin as AbstractScanViewPlugin

                    usedCoordinates.add(customPlugin.cutoutRect.rectOnVisibleView.left)
                    usedCoordinates.add(customPlugin.cutoutRect.rectOnVisibleView.top)
                    usedCoordinates.add(customPlugin.cutoutRect.rectOnVisibleView.width())
                    usedCoordinates.add(customPlugin.cutoutRect.rectOnVisibleView.height())

                    /**
                     * Here the recording is created with 25 frames
                     */
                    val sdf = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.ENGLISH)
                    // The timestamp becomes the recording's name and is passed with each frame, so
                    // all 25 frames belong to this recording.
                    val recordingName = sdf.format(Date())

                    recorderViewModel.incrementRecording()

                    launch {
                        recorderViewModel.insertRecording(recordingName)
                    }

                    recorderAnimation.start()

                    // The ticker fires at once and then every 200 ms, so 25 ticks span about 24 ×
                    // 200 = 4800 ms. Passing progressJob as its context makes it a child of that
                    // job.
                    val tickerChannel = ticker(200, 0, progressJob)
                    // Frames are grabbed off the main thread; this job and the ticker are children
                    // of progressJob, so onPause cancels both; the 25th frame cancels the ticker.
                    launch(Dispatchers.Default) {
                        var frame = 1
                        // Each of the 25 iterations waits for one tick, so frames are spaced by
                        // the ticker rather than by how long an insert takes.
                        repeat(25) {
                            tickerChannel.receive()
                            // A failed grab or insert is only logged; frame still increments, so
                            // frame numbers keep their 1–25 positions even when one is skipped.
                            try {
                                image = scanView.cameraView.cameraController.lastImageWithFullSize
                                image?.let { img ->
                                    recorderViewModel.insert(
                                        img,
                                        frame,
                                        usedCoordinates,
                                        recordingName
                                    )
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            frame++
                        }
                        // Stops the ticker after the last frame so it does not keep producing
                        // ticks.
                        tickerChannel.cancel()
                    }
                    // Runs right after the coroutines are launched, combining whatever current
                    // recording and frames the view model holds at this moment. It yields null
                    // when there is no current recording.
                    recorderViewModel.setCurrentRecordingWithFrames(recorderViewModel.getCurrentRecording()?.let { recording ->
                        RecordingWithFrames(
                            recording,
                            recorderViewModel.getCurrentFrames()
                        )
                    })
            }
        }
        /**
         * On click listener for flash button toggles the flash and changes the background accordingly
         */
        btnFlash.setOnClickListener {
            // Clearing first and then assigning the new drawable swaps the icon to match the state
            // being switched to.
            btnFlash.background = null
            if (!isFlashOn) {

                scanView.cameraView.setFlashOn(true)

                btnFlash.background =  ContextCompat.getDrawable(requireActivity(), R.drawable.flash_on)

            } else {

                scanView.cameraView.setFlashOn(false)

                btnFlash.background =  ContextCompat.getDrawable(requireActivity(), R.drawable.flash_off)

            }
            // The state flips after the camera call, so the next tap reverses whatever this tap
            // set.
            isFlashOn = !isFlashOn
        }
        return root
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /**
         * Transition to HomeSecondFragment with a simple Navigation
         */
        view.findViewById<View>(R.id.button_gallery).setOnClickListener {
            // While recording, taps on the gallery button are ignored so the screen is not left in
            // the middle of a capture.
            if (!isRecording) {
                try {
                    findNavController().navigate(R.id.action_HomeFragment_to_HomeSecondFragment)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
    /**
     * Uploads the view model's current recording list under the current project. Without an
     * attached activity it does nothing.
     */
    fun startUpload() {

        activity?.run {
            UploadService.startService(this, recorderViewModel.getCurrentRecordingList(), recorderViewModel.getProjectName())
        }
    }

    override fun onPause() {
        /** cancel running coroutines and stop the recording **/

        super.onPause()
        // cancelChildren rather than cancel keeps progressJob active, so coroutines launched after
        // the fragment resumes still run; cancel would leave the scope unusable.
        progressJob.cancelChildren()
        recorderViewModel.isRecording().value = false
        // The check avoids stopping an animation that is not running, since a pause can happen
        // before any recording started.
        if(recorderAnimation.isRunning)
            recorderAnimation.stop()
    }


    override fun onCameraOpened(cameraController: CameraController, width: Int, height: Int) {
        // A newly opened camera clears the recording flag, so the record button accepts a new
        // recording after the camera is reopened, for example on resume.
        recorderViewModel.isRecording().value = false
    }

    override fun onCameraError(e: Exception) {}

}
