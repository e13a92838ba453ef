/*
 * Supplies fixed debug text that announces a poll of the billing client.
 */
package billing.workers

internal object PollingMessage : () -> String {
    override fun invoke(): String = "Doing polling on billing client"
}
