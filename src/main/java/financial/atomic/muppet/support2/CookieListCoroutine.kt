/*
 * Reads the page's cookies for the URL's string form and passes each one through transform,
 * keeping their order.
 */
package financial.atomic.muppet.support2

import financial.atomic.muppet.impl.Page

import io.ktor.http.Cookie
import io.ktor.http.Url

suspend fun cookieListCoroutine(
    page: Page<*>,
    url: Url,
    transform: (Cookie) -> Cookie,
): List<Cookie> {
    return page.cookies(url.toString()).map(transform)
}
