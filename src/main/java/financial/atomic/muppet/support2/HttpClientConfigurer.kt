/*
 * Configures an HTTP client for one page by installing three plugins. The hosts plugin goes
 * through AllowedHostsInstaller, and the coroutines plugin uses its defaults. The cookies plugin
 * is backed by this page, with CookieEncodingNormalizer as the cookie transform.
 */
package financial.atomic.muppet.support2

import financial.atomic.muppet.plugins.CookiesPlugin
import financial.atomic.muppet.plugins.CoroutinesPlugin
import financial.atomic.muppet.plugins.HostsPlugin
import financial.atomic.muppet.impl.Page

import io.ktor.client.HttpClientConfig

class HttpClientConfigurer(
    val page: Page<*>,
) : (HttpClientConfig<*>) -> Unit {
    override fun invoke(config: HttpClientConfig<*>) {
        config.install(HostsPlugin.plugin(), AllowedHostsInstaller)
        config.install(CoroutinesPlugin.plugin())
        config.install(CookiesPlugin.KEY, CookieTransformInstaller(page, CookieEncodingNormalizer))
    }
}
