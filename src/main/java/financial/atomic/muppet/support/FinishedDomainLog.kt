package financial.atomic.muppet.support

import financial.atomic.muppet.impl.normalizedHostOrNull

/** Builds the log message for a finished navigation. */
internal class FinishedDomainLog(
    private val domain: String?,
) : () -> Any? {
    /** Reports the normalized host, or "unknown" when it cannot be determined. */
    override fun invoke(): Any? {
        // Same normalization as the visible log, so both report a given host identically.
        val normalized = normalizedHostOrNull(domain) ?: "unknown"
        return "Page.navigation finished domain=$normalized"
    }
}
