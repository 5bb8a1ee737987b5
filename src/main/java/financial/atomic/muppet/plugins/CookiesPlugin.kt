package financial.atomic.muppet.plugins

import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.plugins.cookies.CookiesStorage
import io.ktor.http.HttpHeaders
import io.ktor.http.renderCookieHeader
import io.ktor.http.setCookie

class CookiesPluginConfig {
    internal lateinit var storage: CookiesStorage

    /**
     * The storage whose cookies go out with requests and which keeps the ones answers set.
     */
    fun setStorage(storage: CookiesStorage) {
        this.storage = storage
    }
}

object CookiesPlugin {
    val KEY = createClientPlugin("Cookies", ::CookiesPluginConfig) {
        val storage = pluginConfig.storage
        // The stored cookies for the request url go out as one Cookie header.
        onRequest { request, _ ->
            val cookies = storage.get(request.url.build())
            if (cookies.isNotEmpty()) {
                request.headers.append(HttpHeaders.Cookie, cookies.joinToString("; ", transform = ::renderCookieHeader))
            }
        }
        // Each Set-Cookie of the answer is stored under the url it was sent to.
        onResponse { response ->
            response.setCookie().forEach { storage.addCookie(response.call.request.url, it) }
        }
    }
}
