package financial.atomic.muppet.support2

import financial.atomic.muppet.impl.Page

import io.ktor.client.plugins.cookies.CookiesStorage
import io.ktor.http.Cookie
import io.ktor.http.Url

/**
 * Cookie storage backed by the page; every cookie read or stored passes through transform.
 */
class PageCookieStorage(
    val page: Page<*>,
    val transform: (Cookie) -> Cookie,
) : CookiesStorage {
    override suspend fun get(requestUrl: Url): List<Cookie> = cookieListCoroutine(page, requestUrl, transform)

    override suspend fun addCookie(requestUrl: Url, cookie: Cookie) = cookieCopyCoroutine(page, transform, cookie, requestUrl)

    // The page owns the cookies, so there is nothing to release.
    override fun close() {}
}
