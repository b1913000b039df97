/*
 * Turns the touch events on a view into horizontal swipe callbacks. onTouch sends each event to a
 * GestureDetector whose listener checks each fling, and subclasses override onSwipeLeft or
 * onSwipeRight to react.
 */
package com.selrovik.anylinerecorder.util

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

open class OnSwipeTouchListener(ctx: Context?) : View.OnTouchListener {

    private val gestureDetector: GestureDetector

    companion object {
        /**
         * Distance is in pixels and velocity in pixels per second.
         */
        private const val SWIPE_DISTANCE_THRESHOLD = 100
        private const val SWIPE_VELOCITY_THRESHOLD = 100
    }

    init {
        gestureDetector = GestureDetector(ctx, GestureListener())
    }


    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent): Boolean {
            // Returning true for the down event makes onTouch return true, so the view keeps
            // getting the move and up events that fling detection needs.
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (e1 == null) return false
            val distanceX = e2.x - e1.x
            val distanceY = e2.y - e1.y

            // Example: a drag from x=300 to x=100 with a vertical change of 20 and a velocity of
            // -800 gives distanceX -200, which passes all three checks and calls onSwipeLeft;
            // mostly vertical or short flings return false.
            if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                if (distanceX > 0)
                    onSwipeRight()
                else
                    onSwipeLeft()
                return true
            }

            return false
        }

    }

    open fun onSwipeRight() {}
    open fun onSwipeLeft() {}

}
