/*
 * Supplies a fixed log message for a billing client disconnect.
 */
package app.billing

object DisconnectedLog: () -> String {
  override fun invoke(): String {
    return "initBillingClient: disconnected from client"
  }
}
