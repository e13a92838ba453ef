/*
 * Runs as a WorkManager job that updates the stored last-fetch state, connects the purchase
 * manager without automatic reconnect, and schedules the next poll. Stopping the job ends the
 * shared billing connection.
 */
package com.pelririx.android.billing.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.billing.PurchaseManager
import billing.prefs.LocalPrefs
import billing.workers.BillingPollScheduler
import billing.workers.PollingMessage
import billing.workers.WorkerErrorMessage
import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.logging.loge

/**
 * [BillingPollWorker] polls for latest in-app purchases via [PurchaseManager].
 */
class BillingPollWorker(private val appContext: Context, workerParams: WorkerParameters):
    Worker(appContext, workerParams) {

    companion object {
        @JvmField
        var pollCount = 0
    }

    override fun doWork(): Result {
        logd(PollingMessage)
        LocalPrefs(appContext).saveLastFetchedPurchases(-1, true)
        try {
          // A connect error is only logged, so the next poll is still scheduled and the job still
          // reports success.
          PurchaseManager.connect(appContext, false)
        } catch (e: Exception) {
            loge(e, WorkerErrorMessage(e))
        }

        BillingPollScheduler.schedulePolling(appContext)

        return Result.success()
    }

    /**
     * Ends the billing client connection when the worker is stopped.
     */
    override fun onStopped() {
        // This uses the shared client, if one exists, so stopping mid-poll closes the connection
        // that the run opened.
        PurchaseManager.billingClient?.endConnection()

        super.onStopped()
    }
}
