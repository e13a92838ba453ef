/*
 * Enqueues one unique periodic WorkManager job that runs BillingPollWorker. The interval is read
 * from the "quick_stats" preferences and defaults to 8 hours, while debug builds use 15 minutes
 * instead. ProcessNameUtil.localPrefs must already be set, which PelririxBillingStats.initialise
 * does before calling this.
 */
package billing.workers

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import billing.util.ProcessNameUtil
import com.pelririx.android.billing.workers.BillingPollWorker
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.logging.logd
import java.util.concurrent.TimeUnit

internal object BillingPollScheduler {

    private const val TAG = "quick_billing_polling"

    /**
     * Schedules the periodic billing poll worker.
     */
    internal fun schedulePolling(context: Context) {
        val workManager = WorkManager.getInstance(context)
        var intervalHours: Long = 8
        // Throws when initialise has not created the prefs yet, reusing the exception type that
        // lateinit properties throw.
        val prefs = ProcessNameUtil.localPrefs
            ?: throw UninitializedPropertyAccessException("lateinit property localPrefs has not been initialized")
        val prefsContext: Context? = prefs.contextRef.get()
        val prefsDB = prefsContext?.getSharedPreferences("quick_stats", Context.MODE_PRIVATE)
        if (prefsDB != null) {
            intervalHours = prefsDB.getInt("billig_poll_interval", intervalHours.toInt()).toLong()
        }

        logd { PollIntervalMessage(intervalHours)() }

        // Debug builds use 15 minutes, the WorkManager minimum periodic interval, with an equal
        // initial delay.
        val request: PeriodicWorkRequest = if (PelririxStats.isDebug) {
            PeriodicWorkRequest.Builder(
                BillingPollWorker::class.java,
                15,
                TimeUnit.MINUTES
            ).addTag(TAG)
                .setInitialDelay(15, TimeUnit.MINUTES)
                .build()
        } else {
            PeriodicWorkRequest.Builder(
                BillingPollWorker::class.java,
                intervalHours,
                TimeUnit.HOURS
            ).addTag(TAG)
                .setInitialDelay(intervalHours, TimeUnit.HOURS)
                .build()
        }
        // UPDATE applies this request to the existing job under the same name, so repeated calls
        // never create a second job.
        workManager.enqueueUniquePeriodicWork(
            TAG, ExistingPeriodicWorkPolicy.UPDATE, request
        )
    }
}
