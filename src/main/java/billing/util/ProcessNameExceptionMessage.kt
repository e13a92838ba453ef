/*
 * Yields the exception's message, or a fixed process-name fallback when that is null.
 */
package billing.util

internal class ProcessNameExceptionMessage(private val exception: Exception) : () -> String {

    override fun invoke(): String = exception.message ?: "getProcessName: exception"
}
