/*
 * Lists the four connectivity states the receiver posts, each with an integer code.
 */
package com.selrovik.recorder.samplecollector.network

enum class NetworkState(val value: Int) {
    STATUS_WIFI_ON(0),
    STATUS_DATA_ON(1),
    STATUS_WIFI_OFF_DATA_OFF(2),
    STATUS_WIFI_ON_DATA_ON(3)
}
