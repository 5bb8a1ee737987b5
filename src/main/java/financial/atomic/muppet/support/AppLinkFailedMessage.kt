/*
 * Lazily builds a log line for a failed app-link handoff that names only the exception class.
 */
package financial.atomic.muppet.support

internal class AppLinkFailedMessage(private val exception: Exception) : () -> Any {
    override fun invoke(): String =
        "Page.navigation appLinkHandoff decision=failed exception=${exception::class.simpleName ?: "unknown"}"
}
