package com.selrovik.recorder.samplecollector

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Waiting for replies that background threads post to the main looper (shared by the tests). */
object Await {
    /**
     * Runs the main looper until the condition holds, for at most 20 s; its clock goes on [clockMs] every 10 ms
     * of real time (0: it stands; half pace: a fixed pause in the app never outruns a reply from 127.0.0.1).
     */
    fun until(clockMs: Long = 0, condition: () -> Boolean) {
        // The deadline is in real time, because the replies come from threads the looper clock
        // does not drive.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            // With clockMs 0 only tasks already due run, and the looper clock stands.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockMs))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not reached in 20 s")
            // A real pause, so background threads can post their replies.
            Thread.sleep(10)
        }
    }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
