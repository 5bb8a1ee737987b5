/*
 * Connects one Page to its WebView's callbacks. Each lifecycle callback is turned into a page
 * event, launched on the page's scope so the callback itself returns at once. Main-frame errors
 * are mapped to messages and emitted as navigation or page errors. Link navigation is decided by
 * the page's own navigation rule. Main-frame GETs are fetched through the page's client without
 * following redirects; a redirect is then reloaded into the WebView as a separate load on the main
 * thread.
 */
package financial.atomic.muppet

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import financial.atomic.muppet.http.Request
import financial.atomic.muppet.impl.Page.Event
import financial.atomic.muppet.support.EmitNavigationErrorAction
import financial.atomic.muppet.support.EmitPageErrorAction
import financial.atomic.muppet.support.FinishedDomainLog
import financial.atomic.muppet.support.InterceptFailedLog
import financial.atomic.muppet.support.LoadRequestCoroutine
import financial.atomic.muppet.support.LocationChangeEmitter
import financial.atomic.muppet.support.NavigationFailedMessage
import financial.atomic.muppet.support.NavigationHttpErrorMessage
import financial.atomic.muppet.support.RedirectLog
import financial.atomic.muppet.support.VisibleDomainLog
import financial.atomic.muppet.support.VisibleEventEmitter
import java.io.ByteArrayInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Reports a page's navigation as events, applies its navigation rules and loads its main-frame
 * GET requests through the page's own HTTP client, so that cookies stay in step.
 */
class WebViewClientImpl(internal val page: Page) : WebViewClient() {

  /**
   * The page decides; returning true keeps the WebView from loading the URL itself.
   */
  override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean =
    page.handleUrlNavigation(request.url)

  override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
    // The emit runs in a coroutine, so handlers cannot block the engine's callback thread.
    page._scope.launch { page.emit(Event.started, url) }
    super.onPageStarted(view, url, favicon)
  }

  override fun onPageFinished(view: WebView?, url: String?) {
    Log.d(FinishedDomainLog(url))
    page._scope.launch { page.emit(Event.finished, url) }
    super.onPageFinished(view, url)
  }

  override fun onPageCommitVisible(view: WebView?, url: String) {
    Log.d(VisibleDomainLog(url))
    page._scope.launch(block = VisibleEventEmitter(page, url))
    super.onPageCommitVisible(view, url)
  }

  override fun doUpdateVisitedHistory(view: WebView?, url: String, isReload: Boolean) {
    page._scope.launch(block = LocationChangeEmitter(page, url))
    super.doUpdateVisitedHistory(view, url, isReload)
  }

  override fun onReceivedError(view: WebView?, request: WebResourceRequest, error: WebResourceError) {
    // Subresource failures are passed on to the base client without any page event.
    if (request.isForMainFrame) {
      val message = page.mapErrorCodeToMessage(error.errorCode)
      Log.d(NavigationFailedMessage(message, error.errorCode, request.url.toString()))
      page._scope.launch { EmitNavigationErrorAction(page, message)() }
    }
    super.onReceivedError(view, request, error)
  }

  override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest, errorResponse: WebResourceResponse) {
    if (request.isForMainFrame) {
      // Falls back to the bare number, so an unnamed status such as 599 is reported as "599".
      val message = page.httpStatusName(errorResponse.statusCode) ?: "${errorResponse.statusCode}"
      Log.d(NavigationHttpErrorMessage(message, errorResponse.statusCode, request))
      page._scope.launch { EmitPageErrorAction(page, message)() }
    }
    super.onReceivedHttpError(view, request, errorResponse)
  }

  /**
   * Main-frame GET requests go through the page's client; a redirect is handed back to the
   * WebView as a new load, and a failure leaves the request to the WebView.
   */
  override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
    // Returning null lets the WebView fetch subresources and non-GET requests itself.
    if (!request.isForMainFrame || !request.method.equals("GET", true)) return null
    return try {
      // Redirects are not followed here, so a 3xx comes back and is handled below.
      val response = page._request(request.method, request.url.toString(), null, request.requestHeaders, false)
      if (response.isRedirect) {
        val location = response.header("Location")?.let { response.request.url.resolve(it) }
        response.close()
        // A redirect without a Location header is left for the WebView to fetch itself.
        if (location == null) return null
        val redirect = Request(location.toString(), request.requestHeaders)
        Log.d(RedirectLog(response, request.url.toString(), redirect))
        page._scope.launch(Dispatchers.Main, block = LoadRequestCoroutine(page, redirect))
        // The current load gets an empty HTML body while the launched coroutine loads the redirect
        // target.
        WebResourceResponse("text/html", "utf-8", ByteArrayInputStream(ByteArray(0)))
      } else {
        // With no content type, the response is labelled text/html and given no charset.
        val type = response.body.contentType()
        WebResourceResponse(
          type?.let { "${it.type}/${it.subtype}" } ?: "text/html",
          type?.charset()?.name(),
          response.code,
          response.message.ifEmpty { "OK" },
          response.headers.toMap(),
          response.body.byteStream(),
        )
      }
    } catch (e: Exception) {
      // Any failure of the client falls back to the WebView fetching the request itself.
      Log.d(InterceptFailedLog(request, e))
      null
    }
  }
}
