/*
 * Yields the exception's message for a failed purchase update, or fixed text otherwise.
 */
package app.billing

class PurchaseUpdateErrorLog(private val error: Exception): () -> String {
  override fun invoke(): String {
    return error.message ?: "onPurchasesUpdated: exception"
  }
}
