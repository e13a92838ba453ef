/*
 * Builds a log line listing the fetched product details through their string form.
 */
package app.billing

class FetchProductsLog(private val products: List<*>) : () -> String {
    override fun invoke(): String {
        return "fetchProductsItems: listOfProductDetails $products"
    }
}
