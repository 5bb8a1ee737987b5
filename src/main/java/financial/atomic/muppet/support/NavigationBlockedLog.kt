/*
 * Builds log text for a navigation refused for a disallowed host, with its scheme and domain,
 * defaulting to unknown.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.impl.CustomerSafeNavigation

internal class NavigationBlockedLog(
  private val navigation: CustomerSafeNavigation,
  private val domain: String?
) : () -> Any {

  override fun invoke(): String =
    "Page.navigation blocked reason=hostNotAllowed scheme=${navigation.scheme} " +
      "domain=${domain ?: "unknown"}"
}
