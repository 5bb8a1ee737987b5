package financial.atomic.muppet.impl

import java.net.URI

/**
 * The lowercase host of a URL (or of a bare host), or null when it has none.
 */
fun normalizedHostOrNull(url: String?): String? {

  val value = url?.trim()
  if (value.isNullOrEmpty()) return null
  val host = runCatching { URI(value).let { if (it.scheme == null) URI("//$value").host else it.host } }.getOrNull()
  return host?.trimEnd('.')?.lowercase()?.ifEmpty { null }
}

/**
 * Whether a host equals an allow list entry or is a subdomain of one.
 */
fun hostMatchesAllowList(host: String?, allowList: List<String>): Boolean =
    host != null && allowList.any { host == it || host.endsWith(".$it") }

/**
 * What may be logged of a navigation: its scheme and host, never its path or query.
 */
class CustomerSafeNavigation(val scheme: String?, val domain: String?) {

  fun requestedLog(): String = "Page.navigation requested scheme=$scheme domain=${domain ?: "unknown"}"

  override fun toString(): String = "$scheme://${domain ?: "unknown"}"
}

fun customerSafeNavigation(url: String, scheme: String?) = CustomerSafeNavigation(scheme, normalizedHostOrNull(url))
