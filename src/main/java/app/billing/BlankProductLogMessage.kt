/*
 * Supplies the debug message logged when fetchProductDetails gets a blank product id or type.
 */
package app.billing

internal object BlankProductLogMessage : () -> String {
    override fun invoke() = "fetchProductsItems product id or type is blank"
}
