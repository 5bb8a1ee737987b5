/*
 * Stores a cookie on the page after filling in defaults and applying the transform. A missing
 * domain becomes the URL's hostWithPort and a missing path becomes "/"; set values are kept.
 */
package financial.atomic.muppet.support2

import financial.atomic.muppet.impl.Page

import io.ktor.http.Cookie
import io.ktor.http.Url
import io.ktor.http.hostWithPort

suspend fun cookieCopyCoroutine(
    page: Page<*>,
    transform: (Cookie) -> Cookie,
    cookie: Cookie,
    url: Url,
): Unit {
    val normalizedCookie: Cookie = transform(cookie.copy(domain = cookie.domain ?: url.hostWithPort, path = cookie.path ?: "/"))
    page.setCookie(normalizedCookie)
}
