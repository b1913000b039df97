package com.selrovik.recorder.samplecollector.adapters

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts the same gap, in pixels, on every side of each grid item.
 */
class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Each item gets the full gap on all four sides, so two neighbours end up 2 * space apart.
        outRect.set(space, space, space, space)
    }
}
