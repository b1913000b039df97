/*
 * Draws each RecordingWithFrames item of a grid list and keeps the multi-selection state that
 * lives on the shared RecordingAdapter. A tap toggles its position in adapter.selectedItems only
 * while selection mode is on, and a long press always toggles it and switches the mode on. Each
 * toggle calls notifyItemChanged, so onBindViewHolder runs again and redraws the border from
 * selectedItems. Selection is stored by adapter position, not by item.
 */
package com.selrovik.recorder.samplecollector.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selrovik.recorder.samplecollector.R
import com.selrovik.recorder.samplecollector.databinding.GridViewItemBinding
import com.selrovik.recorder.samplecollector.model.ListItem
import com.selrovik.recorder.samplecollector.model.RecordingWithFrames
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class RecordingAdapterDelegate(
    private val onLongClickListener: RecordingAdapter.OnLongClickListener,
    private val onClickListener: RecordingAdapter.OnClickListener,
    val adapter: RecordingAdapter,
) : AdapterDelegate<List<ListItem>>() {


    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val binding = GridViewItemBinding.inflate(LayoutInflater.from(parent.context))
        val viewHolder = RecordingViewHolder(binding)
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // With selection mode on, tapping position 3 adds 3 and tapping it again removes
                // it; with the mode off the tap only reaches onClickListener.
                if (adapter.isSelectionEnabled) {
                    if (!adapter.selectedItems.contains(viewHolder.bindingAdapterPosition)) {
                        adapter.selectedItems.add(viewHolder.bindingAdapterPosition)
                    } else {
                        adapter.selectedItems.remove(viewHolder.bindingAdapterPosition)
                    }
                    adapter.notifyItemChanged(viewHolder.bindingAdapterPosition)
                }
                // Runs on every tap, whether or not selection mode is on, after any toggle has
                // been made.
                onClickListener.onClick(viewHolder.bindingAdapterPosition)
            }
        })

        viewHolder.itemView.setOnLongClickListener(object: View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                if (!adapter.selectedItems.contains(viewHolder.bindingAdapterPosition)) {
                    adapter.selectedItems.add(viewHolder.bindingAdapterPosition)
                } else {
                    adapter.selectedItems.remove(viewHolder.bindingAdapterPosition)
                }
                // The mode is switched on first and then switched off again if this toggle emptied
                // the selection, so long-pressing the only selected item, say 2, removes 2 and
                // ends selection mode.
                adapter.isSelectionEnabled = true
                if (adapter.selectedItems.isEmpty()) {
                    adapter.isSelectionEnabled = false
                }
                adapter.notifyItemChanged(viewHolder.bindingAdapterPosition)

                onLongClickListener.onLongClick(viewHolder.bindingAdapterPosition)
                // Returning true consumes the long press, so the click listener above does not
                // also fire and toggle the same position back.
                return true
            }
        })
        return viewHolder
    }
    /**
     * Lets the adapter pick this delegate only for positions that hold a RecordingWithFrames.
     */
    override fun isForViewType(items: List<ListItem>, position: Int) = items[position] is RecordingWithFrames


    override fun onBindViewHolder(
        items: List<ListItem>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        val holder = holder as RecordingViewHolder
        val recording = items[position] as RecordingWithFrames
        val itemView = holder.itemView
        // The frame border marks a selected position, and clearing the background matters because
        // view holders are reused across positions.
        if (adapter.selectedItems.contains(position)) {
            itemView.background = ContextCompat.getDrawable(itemView.context, R.drawable.frame_border)
        } else {
            itemView.background = null
        }
        holder.bind(recording)
    }



    class RecordingViewHolder(private var binding: GridViewItemBinding): RecyclerView.ViewHolder(binding.root) {

        fun bind(recording: RecordingWithFrames) {
            binding.recording = recording
            // Applies the new binding at once, so a reused view does not briefly show the previous
            // recording.
            binding.executePendingBindings()
        }

    }
}
