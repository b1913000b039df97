/*
 * Turns connectivity broadcasts into a NetworkState value that is published through the LiveData
 * held in the companion object. On each broadcast it asks ConnectivityManager about the active
 * network. Below API 23 it uses the NetworkInfo type, and from API 23 on it uses
 * NetworkCapabilities transports. It posts the matching state with postValue, so observers of
 * networkState receive it on the main thread. Some cases post nothing, and the previous value then
 * stays.
 */
package com.selrovik.recorder.samplecollector.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import androidx.lifecycle.MutableLiveData

class NetworkBroadcastReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Shared by every receiver instance and every observer. It holds no value until the first
         * broadcast has been handled.
         */
        val networkState = MutableLiveData<NetworkState>()
    }

    override fun onReceive(context: Context, intent: Intent) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val isConnected: Boolean
        // activeNetwork and getNetworkCapabilities exist only from API 23 (M), so older devices
        // fall back to the NetworkInfo API.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val networkInfo = connectivityManager.activeNetworkInfo
            // When there is no active NetworkInfo, nothing is posted and observers keep the last
            // state.
            if (networkInfo != null) {
                isConnected = networkInfo.isConnected
                if (isConnected) {
                    if (networkInfo.type === ConnectivityManager.TYPE_WIFI && networkInfo.type === ConnectivityManager.TYPE_MOBILE) {
                        networkState.postValue(NetworkState.STATUS_WIFI_ON_DATA_ON)
                    } else if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                        networkState.postValue(NetworkState.STATUS_WIFI_ON)
                    } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                        networkState.postValue(NetworkState.STATUS_DATA_ON)
                    }
                } else networkState.postValue(NetworkState.STATUS_WIFI_OFF_DATA_OFF)
            }
        } else {
            val network = connectivityManager.activeNetwork
            if (network != null) {
                val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
                // A network with no capabilities object also posts nothing. Only a missing active
                // network reports STATUS_WIFI_OFF_DATA_OFF on this path.
                if (networkCapabilities != null) {
                    // The combined check must come first, because a network with both transports
                    // would otherwise match the cellular-only branch and report STATUS_DATA_ON.
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    )
                        networkState.postValue(NetworkState.STATUS_WIFI_ON_DATA_ON)
                    else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        networkState.postValue(NetworkState.STATUS_DATA_ON)
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        networkState.postValue(NetworkState.STATUS_WIFI_ON)
                    } else networkState.postValue(NetworkState.STATUS_WIFI_OFF_DATA_OFF)
                }
            } else networkState.postValue(NetworkState.STATUS_WIFI_OFF_DATA_OFF)
        }
    }

}
