/*
 * Replacement for the Pelririx stats SDK's logging (outside code that can't be had here):
 * messages go to Android's log under the tag "PelririxStats".
 */
package com.pelririx.android.stats.logging

import android.util.Log

const val TAG = "PelririxStats"

fun logd(message: () -> String) {
    Log.d(TAG, message())
}

fun loge(error: Throwable, message: () -> String) {
    Log.e(TAG, message(), error)
}
