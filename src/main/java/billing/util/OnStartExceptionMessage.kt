/*
 * Yields the exception's message, or a fixed onStart fallback when that is null.
 */
package billing.util

internal class OnStartExceptionMessage(private val exception: Exception) : () -> String {

    override fun invoke(): String = exception.message ?: "ApplicationObserver onStart: exception"
}
