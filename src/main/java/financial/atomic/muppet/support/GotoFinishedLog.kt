/*
 * Builds a finished-navigation log line, writing unknown when the domain is null.
 */
package financial.atomic.muppet.support

internal class GotoFinishedLog(private val domain: String?) : () -> String {
    override fun invoke(): String = "Page.goto finished domain=${domain ?: "unknown"}"
}
