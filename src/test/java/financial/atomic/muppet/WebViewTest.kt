/*
 * Robolectric tests of a Page around a shadowed WebView, run after its _initialized deferred has
 * completed. They cover navigation and history calls, loading and reading content, and JavaScript
 * evaluation whose results the test feeds through the shadow's last callback. Further cases cover
 * user scripts run at page start, the JavaScript bridge that feeds events and results into the
 * page, settings, visibility and screenshots. The WebViewClient and WebChromeClient callbacks the
 * page turns into events are also tested. Engine callbacks are invoked by hand, so each test
 * supplies the requests, errors and results the engine would.
 */
package financial.atomic.muppet

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Base64
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import financial.atomic.muppet.impl.Page.Event as PageEvent
import java.io.ByteArrayInputStream
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WebViewTest : RobolectricCase() {

  /** A main-frame request as the engine hands it to the client. */
  class EngineRequest(private val url: String, private val method: String = "GET", private val mainFrame: Boolean = true) : WebResourceRequest {
    /**
     * Only the url, method and main-frame flag vary; the redirect, gesture and header answers are
     * fixed.
     */
    override fun getUrl(): android.net.Uri = android.net.Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = method
    override fun getRequestHeaders() = emptyMap<String, String>()
  }

  /**
   * Awaits _initialized so the page is ready before the test drives it.
   */
  private suspend fun initializedPage(browser: Browser = browser()) = newPage(browser).also { it._initialized.real() }

  @Test
  fun navigationReachesTheWebView() = runTest {
    val page = initializedPage()
    val webView = shadowOf(page.view())
    // goto's deferred completes true once the url and extra headers have reached loadUrl.
    assertTrue(page.goto("https://a.example/", mapOf("X-A" to "1")).await())
    assertEquals("https://a.example/", webView.lastLoadedUrl)
    assertEquals(mapOf("X-A" to "1"), webView.lastAdditionalHttpHeaders)
    page.goto("https://a.example/next")
    // url() already reports the requested url before any load event, and progress is still 0.
    assertEquals("https://a.example/next", page.url())
    assertEquals(0, page.progress())
    webView.pushEntryToHistory("https://a.example/")
    webView.pushEntryToHistory("https://a.example/next")
    page.goBack()
    page.goForward()
    // Each history call reaches the WebView exactly once.
    assertEquals(1 to 1, webView.goBackInvocations to webView.goForwardInvocations)
    page.clearHistory()
    page.clear()
    assertTrue(webView.wasClearHistoryCalled() && webView.wasClearCacheCalled())

    // The html is base64-encoded before loadData, and the assertion checks the exact encoded text.
    page.setContent("<p>hi?</p>")
    assertEquals("PHA+aGk/PC9wPg==", webView.lastLoadData.data) // the standard alphabet, unwrapped, as loadData decodes it
    // content() evaluates a script and waits for its callback, which the test feeds next, so it
    // runs in async.
    val content = async { page.content() }
    until { webView.lastEvaluatedJavascript == "document.documentElement?.outerHTML || ''" }
    // The engine returns a JSON-quoted string with an escaped slash; content unquotes and
    // unescapes it.
    webView.lastEvaluatedJavascriptCallback.onReceiveValue("\"<html><\\/html>\"")
    assertEquals("<html></html>", content.await())
  }

  @Test
  fun javaScriptRunsThroughTheEngineAndTheBridge() = runTest {
    val page = initializedPage()
    val webView = shadowOf(page.view())
    val result = CompletableDeferred<String?>()
    page.evaluate("'abc'") { result.complete(it) }
    until { webView.lastEvaluatedJavascript == "'abc'" }
    // A quoted string result is unwrapped to its text, while a number comes back as written.
    webView.lastEvaluatedJavascriptCallback.onReceiveValue("\"abc\"")
    assertEquals("abc", result.real())
    val number = CompletableDeferred<String?>()
    page.evaluate("1+2") { number.complete(it) }
    until { webView.lastEvaluatedJavascript == "1+2" }
    webView.lastEvaluatedJavascriptCallback.onReceiveValue("3")
    assertEquals("3", number.real())

    page.addUserScript("window.a = 1")
    page.addUserScript("window.b = 2")
    (page.view().webViewClient).onPageStarted(page.view(), "https://a.example/", null)
    // Waiting for the second script shows that the added user scripts are evaluated when a page
    // starts.
    until { webView.lastEvaluatedJavascript == "window.b = 2" }

    val clicked = CompletableDeferred<Any?>()
    // addEventListener installs a listener script and suspends until that evaluation's result,
    // here null, comes back.
    val listening = async { page.addEventListener("document", "click") { clicked.complete(it.data) } }
    until { webView.lastEvaluatedJavascript?.startsWith("document.addEventListener('click'") == true }
    webView.lastEvaluatedJavascriptCallback.onReceiveValue("null")
    listening.await()

    // The bridge is registered under the page's _jsObjectName, and its methods are called by name
    // through reflection.
    val bridge = webView.getJavascriptInterface(page._jsObjectName)
    // event(type, data) hands the data to the listener registered for that type.
    bridge.javaClass.getMethod("event", String::class.java, String::class.java).invoke(bridge, "click", "detail")
    assertEquals("detail", clicked.real())
    val pending = CompletableDeferred<String>()
    // result(id, value) completes the deferred stored under that id in _deferrables.
    page._deferrables[7] = pending
    bridge.javaClass.getMethod("result", Int::class.java, String::class.java).invoke(bridge, 7, "done")
    assertEquals("done", pending.await())
    val failed = CompletableDeferred<Any?>()
    page.on("evaluateFailed") { failed.complete(it.type) }
    // evaluateFailed(id) emits an evaluateFailed event on the page.
    bridge.javaClass.getMethod("evaluateFailed", Int::class.java).invoke(bridge, 8)
    assertEquals("evaluateFailed", failed.real())

    val exposed = Any()
    // exposeObject registers the object as a JavaScript interface under the given name.
    page.exposeObject("app", exposed)
    assertSame(exposed, webView.getJavascriptInterface("app"))
  }

  @Test
  fun settingsAndViewFollowThePage() = runTest {
    val browser = browser()
    val page = initializedPage(browser)
    // A second page makes bringToFront observable, since the first page must then move to index 1.
    initializedPage(browser)
    assertTrue(page.isJavaScriptEnabled())
    assertTrue(page.view().settings.domStorageEnabled)
    page.setJavaScriptEnabled(false)
    page.setDomStorageEnabled(false)
    page.setUserAgent("agent/1")
    assertFalse(page.isJavaScriptEnabled())
    assertFalse(page.view().settings.domStorageEnabled)
    assertEquals("agent/1", page.userAgent())

    // With false the visibility change takes effect at once, so no settling is needed.
    page.hide(false)
    assertEquals(View.GONE, page.view().visibility)
    page.show(false)
    assertEquals(View.VISIBLE to 1f, page.view().visibility to page.view().alpha)
    page.bringToFront()
    assertSame(page.view(), browser._group.getChildAt(1))

    // screenshot returns base64 image data of the given size and quality; its first two bytes are
    // the JPEG start marker.
    val jpeg = Base64.decode(page.screenshot(20, 10, 0.8), Base64.NO_WRAP)
    assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), jpeg.copyOf(2))
  }

  @Test
  fun webViewClientReportsNavigationAsEvents() = runTest {
    val page = initializedPage()
    val client = page.view().webViewClient
    // Subscribed before the callbacks fire; each event carries the url given to its own callback.
    val events = listOf(PageEvent.started, PageEvent.finished, PageEvent.visible, PageEvent.locationchange).map { page.next(it) }
    client.onPageStarted(page.view(), "https://a.example/1", null)
    client.onPageFinished(page.view(), "https://a.example/2")
    client.onPageCommitVisible(page.view(), "https://a.example/3")
    client.doUpdateVisitedHistory(page.view(), "https://a.example/4", false)
    assertEquals((1..4).map { "https://a.example/$it" }, events.map { it.real() })

    val error = page.next(PageEvent.error)
    // The sub-frame error is ignored; only the main-frame error is reported, named
    // error-host-lookup.
    client.onReceivedError(page.view(), EngineRequest("https://a.example/", mainFrame = false), Failure(android.webkit.WebViewClient.ERROR_CONNECT))
    client.onReceivedError(page.view(), EngineRequest("https://a.example/"), Failure(android.webkit.WebViewClient.ERROR_HOST_LOOKUP))
    assertEquals("error-host-lookup", error.real())
    val httpError = page.next(PageEvent.error)
    // An HTTP error reports the response's reason phrase.
    client.onReceivedHttpError(page.view(), EngineRequest("https://a.example/"), WebResourceResponse("text/html", "utf-8", 404, "Not Found", emptyMap(), ByteArrayInputStream(ByteArray(0))))
    assertEquals("Not Found", httpError.real())

    // Intercepted loads go out as https; with no server there the WebView is left to load them.
    assertNull(client.shouldInterceptRequest(page.view(), EngineRequest("http://localhost:9/")))
    // Blocked schemes are overridden, while https is left to the WebView.
    assertTrue(client.shouldOverrideUrlLoading(page.view(), EngineRequest("ftp://a.example/")))
    assertFalse(client.shouldOverrideUrlLoading(page.view(), EngineRequest("https://a.example/")))
  }

  /**
   * A stub error with a chosen code and a fixed description.
   */
  class Failure(private val code: Int) : WebResourceError() {
    override fun getErrorCode() = code
    override fun getDescription() = "failure"
  }

  @Test
  fun chromeClientReportsConsoleProgressCloseAndPopups() = runTest {
    val browser = browser()
    val page = initializedPage(browser)
    val chrome = shadowOf(page.view()).webChromeClient
    val console = page.next(PageEvent.console)
    chrome.onConsoleMessage(ConsoleMessage("hello", "src", 1, ConsoleMessage.MessageLevel.LOG))
    assertEquals("hello", console.real())
    val progress = page.next(PageEvent.progress)
    chrome.onProgressChanged(page.view(), 40)
    // Progress arrives as the percentage written as text.
    assertEquals("40", progress.real())

    val popupEvent = page.next(PageEvent.popup)
    val transport = page.view().WebViewTransport()
    // onCreateWindow returns true and later fills the transport with the new popup's WebView.
    assertTrue(chrome.onCreateWindow(page.view(), false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport)))
    until { transport.webView != null }
    val popup = browser.pages().last() as Page
    assertSame(popup.view(), transport.webView)
    assertSame(page, popup.parent())
    // The popup event fires when the popup's first page starts, and it carries the popup page.
    popup.view().webViewClient.onPageStarted(popup.view(), "https://a.example/popup", null)
    assertSame(popup, popupEvent.real())

    val closing = page.next(PageEvent.close)
    val closed = page.next(PageEvent.closed)
    // onCloseWindow leads to both close and closed events, each carrying the page handle.
    chrome.onCloseWindow(page.view())
    assertEquals(page.handle(), closing.real())
    assertEquals(page.handle(), closed.real())
  }
}
