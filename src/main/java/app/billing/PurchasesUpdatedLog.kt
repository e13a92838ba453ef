/*
 * Supplies a fixed log message marking the purchase update callback.
 */
package app.billing

object PurchasesUpdatedLog: () -> String {
  override fun invoke(): String {
    return "onPurchasesUpdated"
  }
}
