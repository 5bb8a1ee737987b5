/*
 * Builds a loading-navigation log line, writing unknown in place of a null domain.
 */
package financial.atomic.muppet.support

internal class GotoLoadingLog(private val domain: String?) : () -> String {
    override fun invoke(): String = "Page.goto loading domain=${domain ?: "unknown"}"
}
