/*
 * Yields the exception's message, or a fixed onStop fallback when that is null.
 */
package billing.util

internal class OnStopExceptionMessage(private val exception: Exception) : () -> String {

    override fun invoke(): String = exception.message ?: "ApplicationObserver onStop: exception"
}
