/*
 * Builds a log line showing the purchase history records, or null when there are none.
 */
package app.billing

class PurchaseHistoryLog(private val purchaseHistoryRecords: List<*>?) : () -> String {
  override fun invoke(): String {
    return "queryPurchaseHistoryAsync, purchaseHistoryRecord list = $purchaseHistoryRecords"
  }
}
