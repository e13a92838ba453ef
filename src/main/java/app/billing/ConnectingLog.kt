/*
 * Supplies a fixed log message for when the billing client starts connecting.
 */
package app.billing

object ConnectingLog: () -> String {
  override fun invoke(): String {
    return "initBillingClient: connecting to client"
  }
}
