/*
 * Function object that logs the no-context message at debug level.
 */
package billing.util

import com.pelririx.android.stats.logging.logd

internal class LogNoContextAction : () -> Unit {

    override fun invoke() {
        logd { NoContextMessage() }
    }
}
