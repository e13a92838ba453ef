package com.pelririx.android.billing

import android.content.Context
import androidx.startup.Initializer
import androidx.work.WorkManagerInitializer
import com.pelririx.android.stats.PelririxStatsInitializer

/**
 * Makes sure Pelririx Stats is initialised before Pelririx Billing.
 */
@Suppress("Unused")
class PelririxBillingStatsInitializer : Initializer<Unit> {

    /**
     * Called by androidx.startup; dependencies() makes PelririxStatsInitializer run first.
     */
    override fun create(context: Context) {
        PelririxBillingStats.initialise(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(PelririxStatsInitializer::class.java, WorkManagerInitializer::class.java)
}
