/*
 * An OkHttp interceptor that moves plain-http requests to https, attaches the WebView's stored
 * cookies for the final URL, and copies cookies from the response back into the same
 * CookieManager.
 */
package financial.atomic.muppet.support

import android.webkit.CookieManager

import financial.atomic.muppet.http.toHttps

import okhttp3.Interceptor
import okhttp3.Response

internal class CookieSyncInterceptor : Interceptor {

    // Upgrades plain http requests to https and keeps cookies in step with the WebView's CookieManager.
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val cookieManager = CookieManager.getInstance()

        if (request.url.scheme == "http") {
            request = request.newBuilder()
                .url(request.url.toString().toHttps())
                .build()
        }

        // Cookies are looked up for the rewritten URL, and when the store has none the request
        // goes out unchanged, with no Cookie header.
        val response = cookieManager.getCookie(request.url.toString())?.let {
            chain.proceed(request.newBuilder().addHeader("Cookie", it).build())
        } ?: chain.proceed(request)

        response.headers.toMultimap()["Set-Cookie"]?.forEach {
            cookieManager.setCookie(request.url.toString(), it)
        }

        return response
    }
}
