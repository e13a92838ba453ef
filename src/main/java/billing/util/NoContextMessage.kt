/*
 * Supplies the text logged when no context is available to start billing.
 */
package billing.util

internal object NoContextMessage : () -> String {

    override fun invoke(): String = "onStart: no context. Not starting billingclient"
}
