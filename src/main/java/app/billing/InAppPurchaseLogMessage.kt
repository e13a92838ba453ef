/*
 * Returns a fixed debug message about an in-app purchase update when invoked.
 */
package app.billing

internal object InAppPurchaseLogMessage : () -> String {
    override fun invoke() = "onPurchasesUpdated: in app purchase"
}
