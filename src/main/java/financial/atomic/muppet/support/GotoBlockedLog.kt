/*
 * Builds a blocked-navigation log line, writing unknown when the domain is null.
 */
package financial.atomic.muppet.support

internal class GotoBlockedLog(private val domain: String?) : () -> String {
    override fun invoke(): String = "Page.goto blocked domain=${domain ?: "unknown"}"
}
