/*
 * Builds a navigation-start log line with domain, timeout and only the count of headers, never
 * their names or values.
 */
package financial.atomic.muppet.support

internal class GotoStartedLog(
    private val domain: String?,
    private val timeoutMs: Long,
    private val headers: Map<String, String>,
) : () -> String {
    override fun invoke(): String = "Page.goto started domain=${domain ?: "unknown"} timeoutMs=$timeoutMs headerCount=${headers.size}"
}
