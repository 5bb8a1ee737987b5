package financial.atomic.muppet.support

import financial.atomic.muppet.impl.CustomerSafeNavigation

/** Builds the log message for an allowed navigation. */
internal class NavigationAllowedLog(
    private val navigation: CustomerSafeNavigation,
    private val domain: String?,
) : () -> Any? {
    /** Reports the navigation's scheme and domain, or "unknown" when there is no domain. */
    override fun invoke(): Any? =
        buildString {
            append("Page.navigation allowed scheme=")
            append(navigation.scheme)
            append(" domain=")
            // A null domain logs as e.g. "scheme=https domain=unknown"; unlike the visible and
            // finished logs, the domain is not normalized.
            append(domain ?: "unknown")
        }
}
