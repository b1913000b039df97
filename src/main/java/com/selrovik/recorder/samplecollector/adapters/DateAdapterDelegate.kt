/*
 * Draws the date separator rows of the recordings list. The delegates manager calls isForViewType
 * for each position and sends creation and binding of separator items here, where each one is
 * bound to a GridDateItemBinding.
 */
package com.selrovik.recorder.samplecollector.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selrovik.recorder.samplecollector.databinding.GridDateItemBinding
import com.selrovik.recorder.samplecollector.model.DateSeparatorItem
import com.selrovik.recorder.samplecollector.model.ListItem
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class DateAdapterDelegate : AdapterDelegate<List<ListItem>>() {

    inner class DateViewHolder(private val binding: GridDateItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(dateItem: DateSeparatorItem) {
            binding.date = dateItem
            // Applies the binding at once, so the row shows its date in this bind pass instead of
            // after a later frame.
            binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return DateViewHolder(GridDateItemBinding.inflate(LayoutInflater.from(parent.context)))
    }

    override fun isForViewType(items: List<ListItem>, position: Int): Boolean {
        return items[position] is DateSeparatorItem
    }

    override fun onBindViewHolder(
        items: List<ListItem>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>
    ) {
        (holder as DateViewHolder).bind(items[position] as DateSeparatorItem)
    }

}
