/*
 * Builds a log line with the response code of a purchases query.
 */
package app.billing

import com.android.billingclient.api.BillingResult

class QueryPurchasesLog(private val billingResult: BillingResult) : () -> String {
    override fun invoke(): String {
        return "queryPurchasesAsync, billingResult.responseCode = ${billingResult.responseCode}"
    }
}
