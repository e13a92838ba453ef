/*
 * Yields the exception's message, or a fixed doWork fallback when that is null.
 */
package billing.workers

internal class WorkerErrorMessage(private val exception: Exception) : () -> String {

    override fun invoke(): String = exception.message ?: "BillingWorker doWork: exception"
}
