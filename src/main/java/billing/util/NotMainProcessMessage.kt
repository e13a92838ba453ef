/*
 * Supplies the debug text logged when initialisation runs outside the main process.
 */
package billing.util

internal object NotMainProcessMessage : () -> String {

    override fun invoke(): String = "Not main process, returning"
}
