/*
 * Builds a log line with the response code of a purchase history query.
 */
package app.billing

import com.android.billingclient.api.BillingResult

class PurchaseHistoryResponseLog(private val billingResult: BillingResult) : () -> String {
  override fun invoke(): String {
    return "queryPurchaseHistoryAsync, billingResult.responseCode = ${billingResult.responseCode}"
  }
}
