/*
 * Builds the debug text that reports the polling interval, for example "8 hours".
 */
package billing.workers

internal class PollIntervalMessage(private val intervalHours: Long): () -> String {

    private fun describe(): String = "Interval that polling (billing-poll-worker) is running is " +
                                  "$intervalHours hours"

    override fun invoke(): String = describe()
}
