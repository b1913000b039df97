package com.selrovik.recorder.samplecollector.data

import android.util.Log
import retrofit2.Call
import retrofit2.Callback

abstract class RetryCallback<T>: Callback<T> {

    private var retryCount = 0

    // Told of the failure once no retry is left.
    open var onFailure: ((t: Throwable) -> Unit)? = null

    override fun onFailure(call: Call<T>, t: Throwable) {
        Log.e(TAG, t.localizedMessage)
        // Post-increment: failures 1 to 3 retry, the fourth goes to onFailure, so at most four
        // attempts; the count is shared by every clone using this callback.
        if (retryCount++ < TOTAL_RETRIES) {
            Log.v(TAG, "Retrying... ($retryCount out of $TOTAL_RETRIES)")
            retry(call)
        } else {
            onFailure?.invoke(t)
        }
    }

    private fun retry(call: Call<T>) {
        // A Call can run only once, so each retry enqueues a fresh clone.
        call.clone().enqueue(this)
    }

    companion object {
        private val TAG = RetryCallback::class.java.simpleName
        private const val TOTAL_RETRIES = 3
    }
}
