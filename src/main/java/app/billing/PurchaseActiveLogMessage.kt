/*
 * Builds the debug message that handlePurchasesResult logs, listing the purchases a query
 * returned.
 */
package app.billing

import com.android.billingclient.api.Purchase

internal class PurchaseActiveLogMessage(private val purchases: List<Purchase>) :
    () -> String {
    override fun invoke() = "queryPurchasesAsync, purchaseActive list = $purchases"
}
