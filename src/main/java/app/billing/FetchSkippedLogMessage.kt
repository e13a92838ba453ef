/*
 * Supplies the debug message logged when the purchase poll interval has not yet elapsed.
 */
package app.billing

internal object FetchSkippedLogMessage : () -> String {

    override fun invoke() = "Currently not time to fetch current & historic purchases, skipping"
}
