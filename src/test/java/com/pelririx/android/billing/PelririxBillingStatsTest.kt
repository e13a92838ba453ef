/*
 * Checks the androidx.startup path. Started in the main process, the library initialises once and
 * keeps one unique periodic work, whose interval follows a stored number of hours. Started in a
 * process whose name has a ":remote" suffix, it initialises nothing.
 */
package com.pelririx.android.billing

import android.content.Context
import billing.util.NotMainProcessMessage
import billing.util.ProcessNameUtil
import billing.workers.BillingPollScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowApplication
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PelririxBillingStatsTest {

    @Test
    fun startupInitialisesOnceAndSchedulesPolling() {
        Host.start()
        assertTrue(PelririxBillingStats.isInitialized)
        // A second initialise must not enqueue another work: pollingWork calls single(), which
        // fails on two.
        PelririxBillingStats.initialise(Host.app)

        val work = Host.pollingWork()
        println("quick_billing_polling: $work")
        // With no stored interval, both the period and the first delay are 8 hours.
        assertEquals(TimeUnit.HOURS.toMillis(8), work.periodicityInfo!!.repeatIntervalMillis)
        assertEquals(TimeUnit.HOURS.toMillis(8), work.initialDelayMillis)

        // A stored interval replaces the schedule of the same unique work.
        Host.app.getSharedPreferences("quick_stats", Context.MODE_PRIVATE).edit().putInt("billig_poll_interval", 3).commit()
        BillingPollScheduler.schedulePolling(Host.app)
        assertEquals(TimeUnit.HOURS.toMillis(3), Host.pollingWork().periodicityInfo!!.repeatIntervalMillis)
    }

    @Test
    fun anotherProcessInitialisesNothing() {
        // Clears the state a previous start may have left, so the assertions below see only what
        // this create did.
        PelririxBillingStats.isInitialized = false
        ProcessNameUtil.localPrefs = null
        ShadowApplication.setProcessName("${Host.app.packageName}:remote")

        PelririxBillingStatsInitializer().create(Host.app)

        assertFalse(PelririxBillingStats.isInitialized)
        assertNull(ProcessNameUtil.localPrefs)
        assertTrue(Host.logged(NotMainProcessMessage))
    }
}
