/*
 * Shows recorded frames as a preview that the user scrubs with a seek bar. Frames come from the
 * activity-scoped view model on an IO thread. The seek bar range and the first image are set only
 * after that fetch returns. Each seek bar move then swaps the image shown through the
 * GlideSwitcher. Coroutines run under one job whose children are cancelled when the view is
 * destroyed.
 */
package com.selrovik.recorder.samplecollector.ui.recorder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.ViewSwitcher
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.selrovik.recorder.samplecollector.R
import com.selrovik.recorder.samplecollector.model.Frame
import com.selrovik.recorder.samplecollector.util.GlideSwitcher
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class RecordingPreviewFragment : Fragment(), CoroutineScope {

    private lateinit var glideSwitcher: GlideSwitcher
    internal var frames: List<Frame> = ArrayList()

    private val viewModel: RecorderViewModel by activityViewModels()
    /**
     * Parent of every coroutine this fragment launches; cancelling only its children keeps it
     * active, so a later launch, for example from a recreated view, still runs.
     */
    private val progressJob: Job = Job()
    private lateinit var previewImage: ViewSwitcher

    /**
     * Coroutines resume on the main thread, so code after an await can update views directly.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + progressJob

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_recording_preview, container, false)

        val seekBar: SeekBar = view.findViewById(R.id.seekBar_frames)
        previewImage = view.findViewById(R.id.iv_frame_preview)
        activity?.let {
            glideSwitcher = GlideSwitcher(it, previewImage)
        }

        launch {
            // The fetch runs on IO and is awaited, so frames is assigned before the seek bar and
            // image are touched.
            async(Dispatchers.IO) { viewModel.getPreviewFrames().also { frames = it } }.await()
            // With 5 frames the seek bar covers positions 0 through 5, one more than the frame
            // count.
            seekBar.max = frames.size
            glideSwitcher.imageUrl = frames[0].pathToImage
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress runs from 0 to frames.size; both 0 and 1 show the first frame
                if (progress != 0) {
                    // Position 3 shows frames[2], and position 5 shows the last frame, frames[4].
                    glideSwitcher.imageUrl = frames[progress - 1].pathToImage
                } else {
                    glideSwitcher.imageUrl = frames[0].pathToImage
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A load still running must not touch the views of this screen once they are gone.
        progressJob.cancelChildren()
    }
}
