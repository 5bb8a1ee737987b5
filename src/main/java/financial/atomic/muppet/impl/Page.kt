package financial.atomic.muppet.impl

import financial.atomic.muppet.CoroutineContexts
import financial.atomic.muppet.Emitter
import financial.atomic.muppet.Log
import financial.atomic.muppet.http.Response
import financial.atomic.muppet.http.request
import financial.atomic.muppet.support2.DefaultClientConfig
import financial.atomic.muppet.support2.HttpClientConfigurer
import financial.atomic.muppet.support2.PageOperationFailedLog
import financial.atomic.muppet.support2.PageOptions
import financial.atomic.muppet.support2.PageRequestFinishedLog
import financial.atomic.muppet.support2.RequestLog
import financial.atomic.muppet.support2.pageInitializeCoroutine

import io.ktor.client.HttpClient
import io.ktor.http.Cookie
import io.ktor.http.Url

import java.util.ArrayList
import java.util.LinkedHashMap

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex

import java.util.concurrent.CancellationException

/**
 * Page implementation.
 */
abstract class Page<T>(

    val browser: financial.atomic.muppet.inter.Browser<T>,

    view: T): Emitter<Any>(), financial.atomic.muppet.inter.Page<T> {

  /**
   * Enumeration of events that are triggered by a page.
   *
   * console: console has been called from js.
   * close: close has been called from js.
   * closed: the page has been closed.
   * dispatch: an async event with a single string value.
   * domcontentloaded: indicates that the dom is ready.
   * started: a network operation has started.
   * finished: a network operation has finished.
   * load: page load event, this occurs when the page is loaded.
   * locationchange: the page location has been changed.
   * domchange: a change occurred in the document.
   * progress: indicates loading progression percentage.
   * popup: a popup has been opened, the page will be argument.
   * visible: indicates that the page is visible.
   * hostblocked: a request was blocked because the host is not on the allow list.
   * error: an error occurred within the page.
   * operationFailed: page operation has failed.
   */
  enum class Event {

    console,
    close,
    closed,
    dispatch,
    domcontentloaded,
    started,
    finished,
    load,
    locationchange,
    domchange,
    progress,
    popup,
    visible,
    hostblocked,
    error,
    operationFailed
  }

  /**
   * Close the page.
   */
  final override fun close() {

    // Returns at once. The close task is only queued on Main inside _scope, so the page may still
    // be open when this returns.
    _scope.launch(Dispatchers.Main, block = PageCloseTask(this))
  }

  /**
   * Retrieve the parent page.
   */
  override fun parent(): financial.atomic.muppet.inter.Page<T>? = _parent

  /**
   * Retrieve a page handle.
   *
   * @return handle.
   */
  override fun handle(): String {

    // Based on hashCode, so two live pages can share a handle.
    return hashCode().toString()
  }

  /**
   * Set the allowed hosts for the page.
   *
   * @param allowed allowed hosts.
   */
  override fun setHostAllowList(allowed: List<String>) {

    // Replaces the whole list rather than appending to it.
    clearHostAllowList()
    _hostAllowList.addAll(allowed)
  }

  /**
   * Clear the host allow list.
   */
  override fun clearHostAllowList() {

    _hostAllowList.clear()
  }

  /**
   * Retrieve a page's view.
   */
  override fun view(): T {

    return _wv
  }

  /**
   * Set the page's cookies.
   */
  override suspend fun setCookie(cookies: List<Cookie>) = cookies.forEach { setCookie(it) }

  /**
   * Check whether the host for a url is allowed.
   *
   * @param uri target url.
   * @return true or false.
   */
  fun isHostAllowed(uri: String): Boolean {

    val url = Url(uri)
    var allowed = true

    // An empty allow list allows every host.
    if (_hostAllowList.size > 0) {
      allowed = false
      for (host in _hostAllowList) {
        if (hostMatches(url.host, host)) {
          allowed = true
          break
        }
      }
    }

    return allowed
  }

  /**
   * Check whether a host equals an allow list entry or is a subdomain of it.
   */
  private fun hostMatches(host: String, entry: String): Boolean {

    if (host == entry) return true
    // Exact, case-sensitive string comparison. Entry "a.com" matches "a.com" and "x.a.com" but not
    // "xa.com". Entry ".a.com" matches "x.a.com" but not "a.com", because the leading dot is part
    // of the suffix.
    return if (entry.startsWith(".")) host.endsWith(entry) else host.endsWith(".$entry")
  }

  /**
   * These initializers run in textual order. They must stay above the init block so the coroutine
   * it launches sees them set.
   */
  val _wv: T = view

  /**
   * With SupervisorJob, one failing child does not cancel the scope or its other tasks.
   */
  val _scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineContexts.shared())

  val _hostAllowList: MutableList<String> = ArrayList()

  /**
   * Includes hashCode so each page instance gets its own name.
   */
  val _jsObjectName = "MuppetPage_${hashCode()}"

  /**
   * LinkedHashMap keeps insertion order. It is not synchronized.
   */
  val _deferrables: MutableMap<Int, CompletableDeferred<String>> = LinkedHashMap()

  val _initialized = CompletableDeferred<financial.atomic.muppet.inter.Page<T>>()

  val _client = HttpClient(HttpClientConfigurer(this))

  /**
   * Built from _client. request() uses this one when followRedirects is false.
   */
  val _clientNR = _client.config(DefaultClientConfig())

  private val _mutex = Mutex()

  /**
   * Common settings for a page.
   */
  val options = PageOptions()

  var _parent: financial.atomic.muppet.inter.Page<out T>? = null

  var _closed = false

  /**
   * Runs during this base constructor, before any subclass properties are initialized. The
   * launched coroutine is queued on Main rather than run here.
   */
  init {
    CoroutineScope(Dispatchers.Main + CoroutineContexts.shared()).launch { pageInitializeCoroutine(this@Page) }
  }

  /**
   * The default is a no-op. Subclasses override it to add their own close steps.
   */
  open suspend fun _close() {}

  /**
   * Create a user script.
   *
   * @param script user script.
   */
  abstract override suspend fun addUserScript(script: String)

  /**
   * Evaluate some javascript.
   *
   * @param js javascript.
   * @return result.
   */
  abstract override suspend fun evaluate(js: String): Deferred<String>

  /**
   * Evaluate some javascript.
   *
   * @param js javascript.
   * @param handler result handler.
   */
  abstract override fun evaluate(js: String, handler: (String?) -> Unit)

  /**
   * Retrieve all cookies associated with an url.
   *
   * @param url url.
   * @return cookies.
   */
  abstract override suspend fun cookies(url: String): List<Cookie>

  /**
   * Set a cookie.
   *
   * @param cookie cookie.
   */
  abstract override suspend fun setCookie(cookie: Cookie)

  /**
   * Enable go to location by navigating to the page at the specified [url].
   *
   * @param url a target url.
   * @return a new value indicating completion of this goto on success.
   */
  abstract override suspend fun `goto`(url: String, headers: Map<String, String>, timeout: Long): Deferred<Boolean>

  /**
   * Initialize an agent.
   */
  abstract suspend fun initialize()

  /**
   * Retrieve loading progression percentage.
   *
   * @return percentage.
   */
  abstract override suspend fun progress(): Int

  /**
   * Set a http user agent.
   */
  abstract override suspend fun setUserAgent(userAgent: String)

  /**
   * Retrieve the url of the page.
   *
   * @return url.
   */
  abstract override suspend fun url(): String?

  /**
   * Reveal the page.
   *
   * @param animate auto scroll and animate.
   */
  abstract override suspend fun show(animate: Boolean)

  /**
   * Hide the page.
   *
   * @param animate auto scroll.
   */
  abstract override suspend fun hide(animate: Boolean)

  /**
   * Log an operation failure and emit it from the page scope.
   *
   * @suppress
   */
  internal fun emitOperationFailure(failure: OperationFailure) {

    // The log is written synchronously. The event is emitted later from _scope, and the caller
    // does not wait for it.
    Log.d(PageOperationFailedLog(failure))
    _scope.launch(block = PageFailureTask(this@Page, failure))
  }

  override suspend fun request(method: String, url: String, data: String?, headers: Map<String, String>?, followRedirects: Boolean, stream: Flow<ByteArray>?): Response {

    // Only the normalized host goes into logs and failure records, never the full url.
    val normalizedHost = normalizedHostOrNull(url)

    Log.d(RequestLog(method, normalizedHost, followRedirects))

    val client = if (followRedirects)
      _client
    else
      _clientNR

    val response = try {

      client.request(method, url, data, headers, followRedirects, stream)
    } catch (ex: Exception) {

      // Cancellation is passed through unreported, so a cancelled coroutine is not counted as a
      // transport failure.
      if (ex is CancellationException) throw ex

      // Only the exception class name is recorded. The original exception is then rethrown
      // unchanged.
      emitOperationFailure(OperationFailure(operation = OperationFailure.Operation.request, kind = OperationFailure.Kind.transport, exception = ex::class.simpleName, requestMethod = method, targetHost = normalizedHost))

      throw ex
    }

    // A non-2xx status is reported but not thrown, so the response is still returned. For example,
    // a 302 with followRedirects off is reported as an httpStatus failure.
    if (response.status !in 200..299) {

      emitOperationFailure(OperationFailure(operation = OperationFailure.Operation.request, kind = OperationFailure.Kind.httpStatus, requestMethod = method, responseStatus = response.status, targetHost = normalizedHost))
    }

    // Logged for every response that gets here, including failing statuses.
    Log.d(PageRequestFinishedLog(method, normalizedHost, response))

    return response
  }
}
