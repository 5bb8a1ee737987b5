package financial.atomic.muppet.support

import android.webkit.CookieManager

import financial.atomic.muppet.http.toHttps

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class CookieSyncInterceptor : Interceptor {

    // Upgrades plain http requests to https and keeps cookies in step with the WebView's CookieManager.
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestAndCookie: Request = chain.request()
        var request = requestAndCookie
        val cookie = CookieManager.getInstance()

        // OkHttp keeps the scheme lowercase, so this exact comparison also catches "HTTP" URLs.
        if(requestAndCookie.url.scheme.equals("http")) {
            request = requestAndCookie.newBuilder()
                .url(requestAndCookie.url.toString().toHttps())
                .build()
        }

        // The cookie lookup uses the upgraded https URL. No Cookie header is added when
        // CookieManager holds nothing for it.
        val response = cookie.getCookie(request.url.toString())?.let {
            chain.proceed(request.newBuilder().addHeader("Cookie", it).build())
        } ?: chain.proceed(request)

        // Each Set-Cookie header is stored separately, keyed by the possibly upgraded request URL.
        response.headers.toMultimap()["Set-Cookie"]?.forEach {
            cookie.setCookie(request.url.toString(), it)
        }

        return response
    }
}
