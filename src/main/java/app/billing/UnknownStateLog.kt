/*
 * Supplies a fixed log message for an unrecognised client state.
 */
package app.billing

object UnknownStateLog: () -> String {
  override fun invoke(): String {
    return "initBillingClient: unknown state"
  }
}
