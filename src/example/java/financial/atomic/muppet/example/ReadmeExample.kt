/*
 * Runs the library's README example as a Robolectric test, acting as both the app and the WebView
 * engine. A loopback HTTP server answers every path with the request's method and body and sets a
 * visit cookie. A themed screen browser and a plain browser are launched through one manager. The
 * screen's page is then driven through goto, evaluate, GET and POST requests, cookies, a blocked
 * link and closing, with the engine callbacks invoked by hand. Every step goes through expect, so
 * the first mismatch fails the test with an IllegalStateException naming the step.
 */
package financial.atomic.muppet.example

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.sun.net.httpserver.HttpServer
import financial.atomic.muppet.AndroidLogBackend
import financial.atomic.muppet.AtomicWebView
import financial.atomic.muppet.Browser
import financial.atomic.muppet.Muppet
import financial.atomic.muppet.Page
import financial.atomic.muppet.impl.Page.Event
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's example: an app using the library, with Robolectric as the Android host. The app's
 * part and the WebView engine's part (its callbacks) are played here; the rest is the library.
 */
@RunWith(RobolectricTestRunner::class)
class ReadmeExample {

  private fun show(what: String, value: Any?) = println("example: $what -> $value")

  /**
   * Prints the step first, so the log shows the actual value even when the check that follows
   * throws.
   */
  private fun <T> expect(what: String, value: T, expected: T) {
    show(what, value)
    check(value == expected) { "$what: expected $expected" }
  }

  /** A link the user taps, as the engine hands it to the page's WebViewClient. */
  private class Tap(private val url: String) : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
  }

  @OptIn(ExperimentalCoroutinesApi::class)
  @Test
  fun run() {
    // The main dispatcher is replaced before runTest starts, so the library's
    // withContext(Dispatchers.Main) calls have a dispatcher to run on under Robolectric.
    Dispatchers.setMain(StandardTestDispatcher())
    runTest { example() }
  }

  private suspend fun example() {
    // The app turns on debug logging (which also lets plain http reach localhost) and prints it.
    val logging = AndroidLogBackend.configure(true)
    AndroidLogBackend.setLogger(logging) { level, message -> println("log: $level $message") }

    // Port 0 lets the system pick a free port, which is read back from server.address to build the
    // site URL.
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/") { exchange ->
      val answer = "${exchange.requestMethod} ${exchange.requestBody.readBytes().decodeToString()}".trim().toByteArray()
      // Every answer sets visit=1, which is why the cookie check later expects visit=1 ahead of
      // theme=dark.
      exchange.responseHeaders.add("Set-Cookie", "visit=1; Path=/")
      exchange.sendResponseHeaders(200, answer.size.toLong())
      exchange.responseBody.use { it.write(answer) }
    }
    server.start()
    val site = "http://localhost:${server.address.port}"

    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val screen = AtomicWebView().create(activity, dark = true)
    val muppet = Muppet()
    // The third argument is true, so this browser adds each new page's WebView to its own group.
    val plain = muppet.launch { Browser(activity, { Page(it, WebView(activity)) }, true) }

    val page = screen.newPage() as Page
    val other = plain.newPage()
    // The manager finds a page by handle across all launched browsers, not only the one it came
    // from.
    expect("manager finds the plain browser's page", muppet.getPage(other.handle()), other)
    // The allow list holds only localhost; the tapped link to elsewhere.example further down is
    // expected to be refused.
    page.setHostAllowList(listOf("localhost"))

    // goto, with the engine reporting the load.
    val finished = CompletableDeferred<Any?>()
    // The handler is registered before goto, so the finished event cannot fire before anything
    // listens for it.
    page.on(Event.finished) { finished.complete(it.data) }
    page.goto("$site/home")
    // Robolectric does not load pages, so the engine's start and finish callbacks are called
    // directly on the page's WebViewClient.
    page.view().webViewClient.onPageStarted(page.view(), "$site/home", null)
    page.view().webViewClient.onPageFinished(page.view(), "$site/home")
    expect("finished", finished.real(), "$site/home")
    expect("url", page.url(), "$site/home")

    // evaluate, with the engine answering the script.
    val title = CompletableDeferred<String?>()
    page.evaluate("document.title") { title.complete(it) }
    // Polls until the script reaches the shadow WebView; the delay runs on Dispatchers.Default, so
    // it takes real time instead of runTest's virtual time.
    while (shadowOf(page.view()).lastEvaluatedJavascript != "document.title") withContext(Dispatchers.Default) { delay(10) }
    // The engine passes the result JSON-encoded, and evaluate is expected to hand the handler the
    // bare text "Home".
    shadowOf(page.view()).lastEvaluatedJavascriptCallback.onReceiveValue("\"Home\"")
    expect("evaluate", title.real(), "Home")

    val get = page.request("GET", "$site/items", null, null)
    expect("GET", "${get.status} ${get.body}", "200 GET")
    val post = page.request("POST", "$site/items", "name=muppet", mapOf("Content-Type" to "application/x-www-form-urlencoded"))
    expect("POST", "${post.status} ${post.body}", "200 POST name=muppet")

    page.setCookie(site, "theme=dark")
    expect("cookies", page.cookies(site).map { "${it.name}=${it.value}" }, listOf("visit=1", "theme=dark"))

    val blocked = CompletableDeferred<Any?>()
    page.on(Event.hostblocked) { blocked.complete(it.data) }
    // True from shouldOverrideUrlLoading means the WebView does not load the link itself.
    val refused = page.view().webViewClient.shouldOverrideUrlLoading(page.view(), Tap("https://elsewhere.example/"))
    expect("link outside the allow list refused", refused, true)
    expect("hostblocked", blocked.real(), Uri.parse("https://elsewhere.example/"))

    val closed = CompletableDeferred<Any?>()
    // The fully qualified name is needed because the imported Event is the page's, not the
    // browser's.
    screen.on(financial.atomic.muppet.impl.Browser.Event.closed) { closed.complete(it.data) }
    screen.close()
    plain.close()
    // Only the screen's closed event is awaited; its data is the screen's handle.
    expect("closed browser", closed.real(), screen.handle())
    server.stop(0)
  }

  /**
   * Awaits on Dispatchers.Default, so the wait takes real time while library coroutines on other
   * dispatchers finish.
   */
  private suspend fun <T> CompletableDeferred<T>.real() = withContext(Dispatchers.Default) { await() }
}
