/*
 * Yields the exception's message, or fixed text when it has none.
 */
package app.billing

class FetchProductDetailsErrorLog(private val error: Exception): () -> String {
  override fun invoke(): String {
    return error.message ?: "fetchProductDetails: exception"
  }
}
