/*
 * Builds a coroutine failure log line naming only the exception's class, or unknown when the class
 * has no simple name.
 */
package financial.atomic.muppet.support

internal class CoroutineFailedLog(private val exception: Throwable) : () -> String {
    override fun invoke(): String = "Coroutine failed exception=${exception::class.simpleName ?: "unknown"}"
}
