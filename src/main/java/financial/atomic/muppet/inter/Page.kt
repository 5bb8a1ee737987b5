/*
 * Declares the page contract used by browsers, the manager and the example: events, handle and
 * parent, host allow list, the view of type T, scripts, cookies, navigation, user agent,
 * visibility, screenshots and HTTP requests. Factory builds a page for a given browser.
 */
package financial.atomic.muppet.inter

import financial.atomic.muppet.Emitter
import financial.atomic.muppet.http.Response
import io.ktor.http.Cookie
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow

/**
 * A page of a browser.
 */
interface Page<out T> {

  /**
   * Makes a page for a browser.
   */
  fun interface Factory<T> {

    fun create(browser: Browser<T>): Page<out T>
  }

  fun on(type: Enum<*>, handler: suspend (Emitter.Event<Any?>) -> Unit)

  fun close()

  fun parent(): Page<T>?

  fun handle(): String

  fun setHostAllowList(allowed: List<String>)

  fun clearHostAllowList()

  fun view(): T

  suspend fun addUserScript(script: String)

  suspend fun evaluate(js: String): Deferred<String>

  /**
   * The callback form returns at once; in the example the handler receives the result with its
   * JSON quoting removed.
   */
  fun evaluate(js: String, handler: (String?) -> Unit)

  suspend fun cookies(url: String): List<Cookie>

  suspend fun setCookie(cookie: Cookie)

  suspend fun setCookie(cookies: List<Cookie>)

  suspend fun `goto`(url: String, headers: Map<String, String> = emptyMap(), timeout: Long = 30000): Deferred<Boolean>

  suspend fun progress(): Int

  suspend fun setUserAgent(userAgent: String)

  suspend fun userAgent(): String

  suspend fun url(): String?

  suspend fun show(animate: Boolean = true)

  suspend fun hide(animate: Boolean = true)

  suspend fun screenshot(width: Int, height: Int, quality: Double): String

  /**
   * followRedirects defaults to true and stream to null, so four-argument calls give only method,
   * url, data and headers.
   */
  suspend fun request(method: String, url: String, data: String?, headers: Map<String, String>?, followRedirects: Boolean = true, stream: Flow<ByteArray>? = null): Response
}
