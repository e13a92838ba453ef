package billing.util

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build
import billing.prefs.LocalPrefs
import com.pelririx.android.stats.logging.loge

/**
 * Shared holder; localPrefs must be set before BillingPollScheduler.schedulePolling runs, which
 * throws otherwise.
 */
internal object ProcessNameUtil {
    // Local preferences of the billing module, created in PelririxBillingStats.initialise
    // when not yet set.
    internal var localPrefs: LocalPrefs? = null

    /**
     * Returns the name of the current process
     *
     * @return <code>Application.getProcessName()</code>; below SDK level 28 the name is obtained
     * through reflection, or null if that fails
     */
    internal fun getProcessName(): String? {
        var retval: String? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            retval = Application.getProcessName()
        } else {
            // Using the same technique as Application.getProcessName() for older devices
            // Using reflection since ActivityThread is an internal API
            try {
                @SuppressLint("PrivateApi") val activityThread = Class.forName("android.app.ActivityThread")
                var methodName = "currentProcessName"
                // Below API 18 the package name stands in as the process name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    methodName = "currentPackageName"
                }
                val getProcessName = activityThread.getDeclaredMethod(methodName)
                val callResult: Any? = getProcessName.invoke(null)
                // A null or non-String result throws here and is caught below, leaving retval
                // null.
                retval = callResult as String
            } catch (e: Exception) {
                // Failures are only logged; the null result makes initialise treat this as a
                // non-main process.
                loge(e, ProcessNameExceptionMessage(e))
            }
        }
        return retval
    }
}
