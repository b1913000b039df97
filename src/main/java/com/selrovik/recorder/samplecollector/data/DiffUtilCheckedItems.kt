/*
 * Tells DiffUtil how to compare two lists of Ints. Both the identity check and the content check
 * are plain value equality, so an entry is only ever matched, inserted or removed, never reported
 * as changed.
 */
package com.selrovik.recorder.samplecollector.data

import androidx.recyclerview.widget.DiffUtil

class DiffUtilCheckedItems(
    val oldItems: ArrayList<Int>,
    val newItems: ArrayList<Int>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldItems.size
    }

    override fun getNewListSize(): Int {
        return newItems.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition] == newItems[newItemPosition]
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition] == newItems[newItemPosition]
    }

    /**
     * Keeps the default payload, so any change is treated as a full rebind.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }
}
