/* Replacement for the Pelririx stats SDK's androidx.startup initializer (outside code that can't be had here). */
package com.pelririx.android.stats

import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.startup.Initializer

class PelririxStatsInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        PelririxStats.isDebug = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
