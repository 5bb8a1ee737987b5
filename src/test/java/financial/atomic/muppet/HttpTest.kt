/*
 * Tests of Page.request and page cookies against a JDK HttpServer on a free loopback port. /echo
 * replies with the method, body and Cookie header it received and sets sid=abc, /missing answers
 * 404 and /moved redirects to /echo. Requests share cookies with the page in both directions, 404
 * and 302 answers and refused connections raise operationFailed events carrying an
 * OperationFailure, and outside debug mode plain http is upgraded so a raw socket sees a TLS
 * handshake. Debug mode is switched on before each test and the log backend is reset after.
 */
package financial.atomic.muppet

import com.sun.net.httpserver.HttpServer
import financial.atomic.muppet.impl.OperationFailure
import financial.atomic.muppet.impl.Page.Event as PageEvent
import financial.atomic.muppet.support.CookieHeaderParser
import financial.atomic.muppet.support2.CookieEncodingNormalizer
import io.ktor.http.Cookie
import io.ktor.http.CookieEncoding
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test

class HttpTest : RobolectricCase() {

  /**
   * Port 0 lets the system pick a free port; base reads it after binding.
   */
  private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
  private val base get() = "http://localhost:${server.address.port}"

  @Before fun start() {
    AndroidLogBackend.configure(true)
    server.createContext("/echo") { exchange ->
      val body = exchange.requestBody.readBytes().decodeToString()
      val answer = "${exchange.requestMethod} body=$body cookie=${exchange.requestHeaders.getFirst("Cookie")}".toByteArray()
      // Every echo answer sets sid, so after one request the page holds it alongside any cookie
      // set before.
      exchange.responseHeaders.add("Set-Cookie", "sid=abc; Path=/")
      exchange.sendResponseHeaders(200, answer.size.toLong())
      exchange.responseBody.use { it.write(answer) }
    }
    // A length of -1 sends headers only, with no response body.
    server.createContext("/missing") { it.sendResponseHeaders(404, -1); it.close() }
    server.createContext("/moved") { it.responseHeaders.add("Location", "/echo"); it.sendResponseHeaders(302, -1); it.close() }
    server.start()
  }

  @After fun stop() {
    server.stop(0)
    AndroidLogBackend.resetForTesting()
  }

  @Test
  fun requestSharesCookiesWithThePage() = runTest {
    val page = newPage()
    // The space in this value goes out as '+' in the Cookie header, as the next assertions show.
    page.setCookie(Cookie("token", "t 1", domain = "localhost:${server.address.port}", path = "/"))
    val get = page.request("GET", "$base/echo", null, mapOf("X-Test" to "1"))
    assertEquals(200, get.status)
    assertEquals("GET body= cookie=token=t+1", get.body)
    // Both the preset token and the sid set by the answer are now readable from the page, in that
    // order.
    assertEquals(listOf("token" to "t+1", "sid" to "abc"), page.cookies("$base/echo").map { it.name to it.value })

    val post = page.request("POST", "$base/echo", "payload")
    // The POST carries both cookies joined by "; " in one header.
    assertEquals("POST body=payload cookie=token=t+1; sid=abc", post.body)
  }

  @Test
  fun failuresAreReportedAsOperationFailedEvents() = runTest {
    val page = newPage()
    val notFound = page.next(PageEvent.operationFailed)
    // A 404 still returns its response; the failure is also reported as an event with method,
    // status and host.
    assertEquals(404, page.request("GET", "$base/missing", null, null).status)
    assertEquals(OperationFailure(OperationFailure.Operation.request, OperationFailure.Kind.httpStatus, requestMethod = "GET", responseStatus = 404, targetHost = "localhost"), notFound.real())

    val redirect = page.next(PageEvent.operationFailed)
    // With followRedirects false the 302 itself is returned and reported; by default the redirect
    // is followed to the 200 from /echo.
    assertEquals(302, page.request("GET", "$base/moved", null, null, followRedirects = false).status)
    assertEquals(302, (redirect.real() as OperationFailure).responseStatus)
    assertEquals(200, page.request("GET", "$base/moved", null, null).status)

    // Binding and closing a socket leaves a port with nothing listening, so the connection is
    // refused.
    val closedPort = ServerSocket(0).use { it.localPort }
    val refused = page.next(PageEvent.operationFailed)
    try {
      // A transport failure both throws to the caller and emits an event of kind transport.
      page.request("GET", "http://localhost:$closedPort/", null, null)
      fail("a refused connection throws")
    } catch (expected: Exception) {
      assertEquals(OperationFailure.Kind.transport, (refused.real() as OperationFailure).kind)
    }
  }

  @Test
  fun plainHttpIsSentAsHttpsOutsideDebugMode() = runTest {
    AndroidLogBackend.configure(false)
    val page = newPage()
    // The thread accepts a single connection and reads only its first byte.
    ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { socket ->
      var firstByte = -1
      val reader = thread { socket.accept().use { firstByte = it.getInputStream().read() } }
      // The request itself fails, since no TLS server answers; only the first byte sent matters.
      runCatching { page.request("GET", "http://localhost:${socket.localPort}/", null, null) }
      // The timed join keeps the test bounded if nothing connects.
      reader.join(10_000)
      assertEquals(0x16, firstByte) // a TLS handshake record, not "GET"
    }
  }

  @Test
  fun pageCookiesLiveInTheBrowsersCookieManager() = runTest {
    val page = newPage()
    // Cookies can be set from a url and header string or from Cookie objects; both end up in the
    // same store.
    page.setCookie("https://a.example/", "one=1")
    page.setCookie(listOf(Cookie("two", "2", domain = "a.example", path = "/", secure = true)))
    assertEquals("one=1; two=2", page.cookie("https://a.example/"))
    assertEquals(listOf("one", "two"), page.cookies("https://a.example/x").map { it.name })
    // An unparsable url gives an empty list rather than throwing.
    assertEquals(emptyList<Cookie>(), page.cookies("not a url"))
    assertEquals("", page.cookie())
    assertSame(page, page.setAcceptThirdPartyCookies(true)) // Robolectric's CookieManager keeps no such flag
    // clearAllCookies returns the platform callback's value, true here since cookies were removed.
    assertTrue(page.clearAllCookies())
    assertEquals("", page.cookie("https://a.example/"))
  }

  @Test
  fun cookieHeaderAndEncodingRules() {
    // "a=b=c" keeps everything after the first '=' as the value; a bare name and a trailing '='
    // both give empty values.
    assertEquals(listOf("a" to "b=c", "flag" to "", "e" to ""), CookieHeaderParser.parse("a=b=c; flag; e="))
    assertEquals(emptyList<Pair<String, String>>(), CookieHeaderParser.parse(""))

    fun normalized(value: String, encoding: CookieEncoding = CookieEncoding.RAW) =
      CookieEncodingNormalizer(Cookie("n", value, encoding)).let { it.value to it.encoding }
    // Quotes around the whole value are stripped with DQUOTES; inner quotes or spaces move a RAW
    // cookie to URI_ENCODING; plain text stays RAW; a non-RAW encoding is kept.
    assertEquals("abc" to CookieEncoding.DQUOTES, normalized("\"abc\""))
    assertEquals("a\"b" to CookieEncoding.URI_ENCODING, normalized("\"a\"b\""))
    assertEquals("a b" to CookieEncoding.URI_ENCODING, normalized("a b"))
    assertEquals("plain" to CookieEncoding.RAW, normalized("plain"))
    assertEquals("a b" to CookieEncoding.BASE64_ENCODING, normalized("a b", CookieEncoding.BASE64_ENCODING))
  }
}
