/*
 * Makes the cookies plugin use a PageCookieStorage built from the given page and transform. Each
 * invocation installs a new storage instance.
 */
package financial.atomic.muppet.support2

import financial.atomic.muppet.plugins.CookiesPluginConfig
import financial.atomic.muppet.impl.Page

import io.ktor.http.Cookie

class CookieTransformInstaller(
    val page: Page<*>,
    val transform: (Cookie) -> Cookie,
) : (CookiesPluginConfig) -> Unit {
    override fun invoke(config: CookiesPluginConfig) {
        config.setStorage(
            PageCookieStorage(page, transform),
        )
    }
}
