/*
 * Supplies a fixed log message for skipping a fetch already in progress.
 */
package app.billing

object SkipFetchLog: () -> String {
  override fun invoke(): String {
    return "Currently fetching purchase items, skipping"
  }
}
