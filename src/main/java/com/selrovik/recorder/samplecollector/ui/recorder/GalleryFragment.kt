/*
 * Shows saved recordings in a grid under three tabs (all, not uploaded, uploaded) and runs a
 * contextual action mode for selecting recordings to upload or delete. Each emission of the view
 * model's recordings LiveData rebuilds the two filtered lists and the tab captions, then rebinds
 * the grid to the list for the selected tab. A long click starts the action mode, later clicks
 * change the selection, and each action item calls the view model or UploadService and then
 * finishes the mode. Selection lives both in the adapter and in the view model, so every exit path
 * clears both. Coroutines run on the main thread under progressJob, with heavy view model calls
 * moved to Dispatchers.Default.
 */
package com.selrovik.recorder.samplecollector.ui.recorder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.SimpleItemAnimator
import com.selrovik.recorder.samplecollector.R
import com.selrovik.recorder.samplecollector.adapters.RecordingAdapter
import com.selrovik.recorder.samplecollector.adapters.SpaceItemDecoration
import com.selrovik.recorder.samplecollector.adapters.bindRecyclerView
import com.selrovik.recorder.samplecollector.data.UploadService
import com.selrovik.recorder.samplecollector.databinding.FragmentGalleryBinding
import com.selrovik.recorder.samplecollector.model.RecordingWithFrames
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The fragment is its own CoroutineScope, so a bare launch in the action callbacks starts on the
 * main thread as a child of progressJob.
 */
class GalleryFragment : Fragment(), CoroutineScope {
    private var actionMode: ActionMode? = null

    private val progressJob = Job()
    /**
     * Scoped to the activity, so the selection and the current recording id are visible to other
     * fragments of the same activity, such as the preview destination.
     */
    internal val recorderViewModel: RecorderViewModel by activityViewModels()
    private lateinit var binding: FragmentGalleryBinding

    private var actionModeIconPressed = false
    /**
     * Stops a long click from opening a second action mode; set in onCreateActionMode and cleared
     * when the mode is destroyed or the selection becomes empty.
     */
    internal var actionModeStarted = false
    /**
     * Decides whether select-all marks every item or clears the selection; onDestroyActionMode
     * resets it to false.
     */
    internal var allSelected = false

    private var tabAll: TabLayout.Tab? = null
    private var tabNotUploaded: TabLayout.Tab? = null
    private var tabUploaded: TabLayout.Tab? = null

    private lateinit var adapter: RecordingAdapter

    /**
     * These two lists are cleared and refilled in place by updateLists, so the grid bound to one
     * of them keeps the same list object across emissions.
     */
    private val notUploadedRecordings: MutableList<RecordingWithFrames> = ArrayList()
    private val uploadedRecordings: MutableList<RecordingWithFrames> = ArrayList()
    /**
     * True until the first emission after the view is created or the fragment resumes; onPause
     * sets it back.
     */
    private var firstLoad = true

    /**
     * Dispatchers.Main lets code after a withContext block touch views directly.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + progressJob

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentGalleryBinding.inflate(inflater)
        binding.apply {
            lifecycleOwner = this@GalleryFragment
            viewModel = recorderViewModel

            // The tabs are created without text; updateLists fills in the captions. Their order 0,
            // 1, 2 must match the selectedTabPosition cases in the observer.
            binding.tablayoutGallery.apply {
                addTab(binding.tablayoutGallery.newTab())
                addTab(binding.tablayoutGallery.newTab())
                addTab(binding.tablayoutGallery.newTab())
                tabAll = getTabAt(0)
                tabNotUploaded = getTabAt(1)
                tabUploaded = getTabAt(2)
            }.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Matches the tab by comparing it with the stored references. The all branch
                    // reads the current LiveData value, so when it is null the empty check is
                    // skipped and null is passed to bindRecyclerView.
                    when (tab) {
                        tabAll -> {
                            recorderViewModel.getRecordings().value?.let {
                                checkEmptyList(it)
                            }
                            binding.photosGrid.bindRecyclerView(recorderViewModel.getRecordings().value)
                        }
                        tabNotUploaded -> {
                            checkEmptyList(notUploadedRecordings)
                            binding.photosGrid.bindRecyclerView(notUploadedRecordings)
                        }
                        tabUploaded -> {
                            checkEmptyList(uploadedRecordings)
                            binding.photosGrid.bindRecyclerView(uploadedRecordings)
                        }
                    }
                    // Switching tabs ends any action mode, and onDestroyActionMode clears the
                    // adapter's selection, whose positions belong to the list shown before the
                    // switch.
                    actionMode?.finish()
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

            })

            binding.photosGrid.addItemDecoration(SpaceItemDecoration(8))
            setHasOptionsMenu(false)
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // In selection mode, a click passes the item's record id to addSelectedRecording. If the
        // view model's checked list is empty afterwards, the click leaves selection mode. The
        // title is read before that call.
        adapter = RecordingAdapter(RecordingAdapter.OnClickListener { position ->
            if (adapter.isSelectionEnabled) {
                actionMode?.title = adapter.selectedItems.size.toString()
                recorderViewModel.addSelectedRecording((adapter.items[position] as RecordingWithFrames).recording.recordId)
                if (recorderViewModel.getCheckedList().isEmpty()) {
                    adapter.isSelectionEnabled = false
                    adapter.clearSelection()
                    actionMode?.finish()
                    actionModeStarted = false
                }
            } else {
                // Outside selection mode, the record id is stored in the shared view model before
                // navigating, so the next destination can look it up.
                recorderViewModel.setCurrentRecordingId((adapter.items[position] as RecordingWithFrames).recording.recordId)
                findNavController().navigate(R.id.action_nav_gallery_to_nav_preview)
            }
        }, RecordingAdapter.OnLongClickListener {
            // A new action mode starts only when none is open and no upload is running. During an
            // upload, the user gets a snackbar instead.
            if (!actionModeStarted && !UploadService.isUploadRunning) {
                actionMode =
                    (activity as AppCompatActivity).startSupportActionMode(actionModeCallbacks)
                actionMode?.title = adapter.selectedItems.size.toString()
                recorderViewModel.addSelectedRecording((adapter.items[it] as RecordingWithFrames).recording.recordId)
            } else if (UploadService.isUploadRunning) {
                makeSnackBar("You are uploading images currently, please wait for the upload to finish before uploading more!")
            }

            // This runs after either branch, so a long click that leaves the checked list empty
            // also closes selection mode.
            if (recorderViewModel.getCheckedList().isEmpty()) {
                adapter.isSelectionEnabled = false
                adapter.clearSelection()
                actionMode?.finish()
            }
        })

        binding.photosGrid.adapter = adapter
        (binding.photosGrid.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // The observer is tied to the view's lifecycle, so it stops when the view is destroyed
        // even if the fragment lives on.
        recorderViewModel.getRecordings().observe(viewLifecycleOwner, Observer { recordings ->
            if (recordings.isEmpty()) {
                binding.tvEmptyGallery.visibility = View.VISIBLE
            } else {
                binding.tvEmptyGallery.visibility = View.GONE
            }
            if (firstLoad) {
                binding.photosGrid.bindRecyclerView(recordings)
            }
            firstLoad = false
            // updateLists must run before the tab switch below, so that the filtered lists reflect
            // this emission.
            updateLists(recordings)

            when (binding.tablayoutGallery.selectedTabPosition) {
                0 -> binding.photosGrid.bindRecyclerView(recordings)
                1 -> binding.photosGrid.bindRecyclerView(notUploadedRecordings)
                2 -> binding.photosGrid.bindRecyclerView(uploadedRecordings)
            }
        })
    }

    /**
     * Splits the recordings by isUploaded. For example, 5 recordings with 2 uploaded give the
     * captions "All (5)", "Not uploaded(3)" and "Uploaded(2)".
     */
    private fun updateLists(recordings: List<RecordingWithFrames>) {
        val recordingsSize = recordings.size
        notUploadedRecordings.clear()
        notUploadedRecordings.addAll(recordings.filter { !it.recording.isUploaded })
        uploadedRecordings.clear()
        uploadedRecordings.addAll(recordings.filter { it.recording.isUploaded })
        tabAll?.text = "All ($recordingsSize)"
        tabNotUploaded?.text = "Not uploaded(${notUploadedRecordings.size})"
        tabUploaded?.text = "Uploaded(${uploadedRecordings.size})"
    }

    /**
     * Applies the same empty-text rule as the observer, but to whichever list a tab switch shows.
     */
    private fun checkEmptyList(recordings: List<RecordingWithFrames>) {
        if (recordings.isEmpty()) {
            binding.tvEmptyGallery.visibility = View.VISIBLE
        } else {
            binding.tvEmptyGallery.visibility = View.GONE
        }
    }

    private val actionModeCallbacks: ActionMode.Callback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            val inflater: MenuInflater = mode.menuInflater
            inflater.inflate(R.menu.gallery_actionmode, menu)
            actionModeIconPressed = false
            actionModeStarted = true

            return true
        }

        // Returning false means the menu built in onCreateActionMode is not refreshed.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {

                R.id.action_upload -> {
                    // When upload is not possible, the user gets the offline snackbar and the
                    // selection is dropped without starting anything.
                    if (recorderViewModel.getAutoUploadPossible()) {
                        launch {
                            // The selected recordings are fetched off the main thread. If the
                            // result is null, no upload starts, but the selection is still cleared
                            // below.
                            val recordingsForUpload = withContext(Dispatchers.Default) {
                                recorderViewModel.getSelectedRecording()
                            }
                            recordingsForUpload?.let { recordings ->
                                val anyAlreadyUploaded =
                                    recordings.any { rec -> rec.recording.isUploaded }
                                // If any selected recording is already uploaded, the user must
                                // confirm first; Cancel does nothing. The recordings list is
                                // captured, so the confirm button works even though the selection
                                // is cleared below.
                                if (anyAlreadyUploaded) {
                                    context?.let {
                                        val builder = AlertDialog.Builder(it)
                                        builder.setTitle("Warning")
                                        builder.setMessage(getString(R.string.already_uploaded))
                                        builder.setPositiveButton("Confirm") { _, _ ->
                                            activity?.let { activity ->
                                                UploadService.startService(
                                                    activity,
                                                    recordings,
                                                    recorderViewModel.getProjectName()
                                                )
                                            }
                                        }
                                        builder.setNegativeButton("Cancel") { _, _ -> }
                                        builder.show()
                                    }
                                } else {
                                    activity?.let { activity ->
                                        UploadService.startService(
                                            activity, recordings, recorderViewModel.getProjectName()
                                        )
                                    }
                                }
                            }
                            // This line is reached right after builder.show returns, before the
                            // user answers the dialog.
                            recorderViewModel.clearSelection()
                        }
                    } else {
                        makeSnackBar("You are offline. Check your internet connection and try again!")
                        recorderViewModel.clearSelection()
                    }
                    // The mode finishes at once, without waiting for the launched coroutine.
                    mode.finish()
                }
                R.id.action_select_all -> {
                    // Select-all first empties both selections. On the marking press, it adds each
                    // RecordingWithFrames item by its index in adapter.items and skips items of
                    // other types. For example, with items [other, r1, r2], the selection becomes
                    // [1, 2] and the title becomes "2". The next press leaves the selection empty
                    // and shows "0".
                    adapter.selectedItems.clear()
                    recorderViewModel.clearSelection()
                    if (!allSelected) {
                        item.icon = activity?.getDrawable(R.drawable.selector_checkmark)
                        for (i in adapter.items) {
                            if (i is RecordingWithFrames) {
                                recorderViewModel.addSelectedRecording(i.recording.recordId)
                                adapter.selectedItems.add(adapter.items.indexOf(i))
                            }
                        }
                    } else {
                        item.icon = activity?.getDrawable(R.drawable.selector_circle)
                    }
                    mode.title = adapter.selectedItems.size.toString()
                    allSelected = !allSelected
                    // A full refresh redraws the check state of every item after the bulk change.
                    adapter.notifyDataSetChanged()
                }
                R.id.action_delete -> {
                    actionModeIconPressed = true
                    context?.let {
                        val builder = AlertDialog.Builder(it)
                        builder.setTitle("Warning")
                        builder.setMessage(getString(R.string.delete_dialog))
                        builder.setPositiveButton("Confirm") { _, _ ->
                            launch {
                                // Deletion runs on Dispatchers.Default. The selection is cleared
                                // afterwards on the main thread, so deleteSelectedRecordings still
                                // sees the full selection.
                                withContext(Dispatchers.Default) {
                                    recorderViewModel.deleteSelectedRecordings()
                                }
                                recorderViewModel.clearSelection()
                            }
                        }
                        // Cancel, Back or a tap beside the dialog drops the selection.
                        builder.setNegativeButton("Cancel") { _, _ -> recorderViewModel.clearSelection() }
                        builder.setOnCancelListener { recorderViewModel.clearSelection() }
                        builder.show()
                    }
                    // The action mode closes as soon as the dialog is shown, so the dialog
                    // outlives it.
                    mode.finish()
                }
            }

            return false
        }

        // This is the common cleanup for finish calls, tab switches and the user closing the mode.
        // It resets the flags so the next long click can start a fresh mode.
        override fun onDestroyActionMode(mode: ActionMode) {
            allSelected = false
            adapter.isSelectionEnabled = false
            actionModeStarted = false
            adapter.clearSelection()
            (activity as AppCompatActivity).supportActionBar?.show()
        }
    }

    /**
     * On pause, the view model's selection is dropped and firstLoad is reset, so the first
     * emission after returning binds the grid before the tab switch.
     */
    override fun onPause() {
        super.onPause()
        recorderViewModel.clearSelection()
        firstLoad = true
    }

    /**
     * The snackbar is anchored to the cl_list view inside this fragment's layout, and nothing is
     * shown while the fragment has no activity.
     */
    fun makeSnackBar(text: String) {
        activity?.let { activity ->
            Snackbar.make(
                binding.root.findViewById(R.id.cl_list),
                text,
                Snackbar.LENGTH_LONG
            ).apply {
                setActionTextColor(ContextCompat.getColor(activity, R.color.white))
                view.setBackgroundColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.colorPrimary
                    )
                )
                show()
            }
        }
    }
}
