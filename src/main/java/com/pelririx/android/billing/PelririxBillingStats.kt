/*
 * Sets up billing tracking once, and only in the app's main process. It creates the shared
 * LocalPrefs, registers ApplicationObserver on the process lifecycle and then schedules polling.
 */
package com.pelririx.android.billing

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import billing.prefs.LocalPrefs
import billing.util.NotMainProcessMessage
import billing.util.ProcessNameUtil
import billing.workers.BillingPollScheduler
import com.pelririx.android.stats.logging.logd

object PelririxBillingStats {
    const val TAG = "Billing"

    @Volatile
    var isInitialized = false

    @Synchronized
    fun initialise(context: Context) {
        val processName = ProcessNameUtil.getProcessName()
        val packageName = context.applicationContext.packageName
        // A null process name also differs from the package name, so setup is skipped in that case
        // too.
        if (processName != packageName) {
            logd { NotMainProcessMessage() }
            return // PelririxBillingStats should only be initialized
            // in the main process
        }
        if (isInitialized) return

        if (ProcessNameUtil.localPrefs == null) {
            ProcessNameUtil.localPrefs = LocalPrefs(context)
        }
        // Use applications lifecycle to detect app open/close
        val lifecycleObserver = ApplicationObserver(context)
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)

        // Schedule Polling.
        BillingPollScheduler.schedulePolling(context)

        // Set only after scheduling succeeds, so an exception there lets a later call run setup
        // again.
        isInitialized = true
    }
}
