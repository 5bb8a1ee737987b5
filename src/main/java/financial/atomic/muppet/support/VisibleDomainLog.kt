package financial.atomic.muppet.support

import financial.atomic.muppet.impl.normalizedHostOrNull

/** Builds the log message for a navigation that became visible. */
internal class VisibleDomainLog(
    private val domain: String?,
) : () -> Any? {
    /** Reports the normalized host, or "unknown" when it cannot be determined. */
    override fun invoke(): Any? {
        // The domain is passed even when null; only a null result from normalizedHostOrNull
        // becomes "unknown".
        val normalized = normalizedHostOrNull(domain) ?: "unknown"
        return "Page.navigation visible domain=$normalized"
    }
}
