/*
 * Replacement for the Pelririx stats SDK (outside code that can't be had here). The stats server
 * and Firebase can't be had either: events and Firebase keys are written to Android's log under
 * the tag "PelririxEvents", an event as its name, its flag and its params as JSON.
 */
package com.pelririx.android.stats

import android.content.Context
import android.util.Log
import com.pelririx.android.stats.events.EventNames
import org.json.JSONObject

object PelririxStats {
    const val EVENTS_TAG = "PelririxEvents"

    /** True in a debuggable app; set by [PelririxStatsInitializer]. */
    var isDebug = false

    fun dispatchEvent(context: Context, event: EventNames, params: Map<String, Any?>, pendingInit: Boolean = false) {
        Log.i(EVENTS_TAG, "${event.name} $pendingInit ${JSONObject(params)}")
    }

    fun sendFirebaseEvent(key: String) {
        Log.i(EVENTS_TAG, "firebase $key")
    }
}
