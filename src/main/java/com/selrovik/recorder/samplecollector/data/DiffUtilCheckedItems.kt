package com.selrovik.recorder.samplecollector.data

import androidx.recyclerview.widget.DiffUtil

/**
 * Diff over plain Int lists; equal values count as the same item and as unchanged content.
 */
class DiffUtilCheckedItems(
    val oldVideos: ArrayList<Int>,
    val newVideos: ArrayList<Int>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldVideos.size
    }

    override fun getNewListSize(): Int {
        return newVideos.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldVideos[oldItemPosition] == newVideos[newItemPosition]
    }

    /**
     * Contents equal identity here because an Int carries no data beyond its value.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldVideos[oldItemPosition] == newVideos[newItemPosition]
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }
}
