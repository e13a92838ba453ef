package billing.prefs

import android.content.Context
import android.content.SharedPreferences
import java.lang.ref.WeakReference

/**
 * Own SharedPreferences ("quick_billing") of the billing module.
 *
 * Saved SharedPrefs: <ul>
 *     <li>Last time the Purchases were fetched.</li>
 * </ul>
 */
internal class LocalPrefs(context: Context) {

    /**
     * Application context only, held weakly so these prefs never keep it alive;
     * BillingPollScheduler reads it.
     */
    internal val contextRef = WeakReference(context.applicationContext)

    internal val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("quick_billing", Context.MODE_PRIVATE)

    /**
     * commitNow writes synchronously with commit(); otherwise apply() persists in the background.
     */
    internal fun saveLastFetchedPurchases(fetchedAt: Long, commitNow: Boolean = false) {
        if (commitNow) {
            sharedPreferences.edit().putLong("last_fetched_purchases", fetchedAt).commit()
        } else {
            sharedPreferences.edit().putLong("last_fetched_purchases", fetchedAt).apply()
        }
    }
}
