/*
 * Drives the recordings list through two delegates, one for date separators and one for
 * recordings, and also holds the selection state that the recording delegate reads through its
 * reference to this adapter.
 */
package com.selrovik.recorder.samplecollector.adapters

import com.selrovik.recorder.samplecollector.model.ListItem
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class RecordingAdapter(
    onClickListener: OnClickListener,
    onLongClickListener: OnLongClickListener
) : ListDelegationAdapter<List<ListItem>>() {

    val recorderDelegate: RecordingAdapterDelegate
    var isSelectionEnabled: Boolean = false
    var selectedItems= mutableListOf<Int>()

    init {
        recorderDelegate = RecordingAdapterDelegate(onLongClickListener, onClickListener, this)

        delegatesManager.addDelegate(DateAdapterDelegate())
            .addDelegate(recorderDelegate)
    }


    fun clearSelection(){
        // Rows are notified before the list is cleared, because clearing first would leave no
        // positions to redraw as unselected.
        selectedItems.forEach { selectedItemPos->
            notifyItemChanged(selectedItemPos)
        }
        selectedItems.clear()
    }

    /**
     * Wraps a lambda so a click reports the adapter position of the tapped item.
     */
    class OnClickListener(val clickListener: (position: Int) -> Unit) {
        fun onClick(position: Int) = clickListener(position)
    }

    class OnLongClickListener(val longClickListener: (position: Int) -> Unit) {
        fun onLongClick(position: Int) = longClickListener(position)
    }

}
