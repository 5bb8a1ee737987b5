/*
 * Wraps an Android WebView as a scriptable page whose public suspend methods hop to the main
 * thread for every WebView call, while work that ends in emitted events runs in the inherited
 * coroutine scope. Navigation requests from the WebView client are checked by handleUrlNavigation
 * against the mailto/tel/intent schemes, the intent allow list, the URL deny list and the host
 * allow check, in that order. JavaScript talks back through an exposed object whose callbacks emit
 * events or complete deferreds keyed by integer. User scripts are stored in order and re-run each
 * time the started event fires. HTTP requests bypass the WebView and go through OkHttp, sharing
 * one client whose interceptor handles cookies.
 */
package financial.atomic.muppet

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.util.JsonReader
import android.util.JsonToken
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import financial.atomic.muppet.impl.CustomerSafeNavigation
import financial.atomic.muppet.impl.customerSafeNavigation
import financial.atomic.muppet.impl.hostMatchesAllowList
import financial.atomic.muppet.support.CookieHeaderParser
import financial.atomic.muppet.support.CookieSyncInterceptor
import financial.atomic.muppet.support.destroyPage
import financial.atomic.muppet.support.emitHostBlocked
import io.ktor.http.Cookie
import io.ktor.http.CookieEncoding
import io.ktor.http.renderSetCookieHeader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.StringReader
import java.net.URL
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Construction installs the WebView and Chrome clients right away, but JavaScript, DOM storage and
 * the bridge object only exist after initialize() runs.
 */
open class Page(browser: financial.atomic.muppet.inter.Browser<WebView>, webView: WebView) 
    : financial.atomic.muppet.impl.Page<WebView>(browser, webView), financial.atomic.muppet.inter.Page<WebView> {
    
    /**
     * Scripts are kept in insertion order and replayed on every page start, so a script added now
     * first runs on the next navigation.
     */
    internal val _userScripts = mutableListOf<String>()
    private val _intentAllowList = mutableListOf<String>()
    private val _urlDenyList = mutableListOf<String>()
    /**
     * A single base client so per-request copies made with newBuilder share its connection pool
     * and cookie interceptor.
     */
    private val _okclient: OkHttpClient = OkHttpClient.Builder()
        .addNetworkInterceptor(CookieSyncInterceptor())
        .build()

    init {
        setupWebViewClient()
        setupWebChromeClient()
    }

    private fun isUrlDenied(uri: Uri): Boolean {
        // An empty deny list denies nothing. Matching is a case-insensitive substring test, so an
        // entry "bank" denies "mybank.example.com" as well as "bank.com".
        if (_urlDenyList.isEmpty()) return false
        val host = uri.host ?: ""
        for (sub in _urlDenyList) {
            if (host.contains(sub, true)) return true
        }
        return false
    }

    private fun isIntentAllowed(uri: Uri): Boolean {
        // With an empty allow list every intent: link is refused.
        if (_intentAllowList.isEmpty()) return false
        var packageName: String? = null
        try {
            // The package name is taken from the parsed intent's data host; if parsing throws or
            // there is no data, the raw URI host is used instead.
            val intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
            packageName = intent.data?.host ?: uri.host
        } catch (e: Exception) {
            packageName = uri.host
        }
        return hostMatchesAllowList(packageName, _intentAllowList)
    }

    // Opens an allow-listed http(s) link in a native app only, never in a browser.
    private fun tryOpenIntentUri(uri: Uri): Boolean {
        if (_intentAllowList.isEmpty()) return false
        // FLAG_ACTIVITY_REQUIRE_NON_BROWSER exists only from API 30, so older devices never leave
        // the WebView here. With that flag, startActivity throws ActivityNotFoundException when
        // only browsers could handle the link, and returning false then lets the WebView load it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false
        val host = uri.host
        if (!hostMatchesAllowList(host, _intentAllowList)) return false
        try {
            val intent = Intent(Intent.ACTION_VIEW, uri)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER)
            _wv.context.startActivity(intent)
            Log.d { "Opened $uri in external app" }
            return true
        } catch (e: ActivityNotFoundException) {
            Log.d { "No app found to handle link" }
        } catch (e: Exception) {
            Log.d { "Failed to open link in external app: $e" }
        }
        return false
    }

    /** Returns the [PermissionFragment] for this page's activity, or null if unavailable. */
    internal fun getPermissionFragment(): PermissionFragment? {
        val ctx = _wv.context
        // A finishing or destroyed activity, or a context that is not a FragmentActivity, yields
        // null rather than a fragment.
        return if (ctx is FragmentActivity && !ctx.isFinishing && !ctx.isDestroyed) {
            val fm = ctx.supportFragmentManager
            // Adding a fragment after state is saved would risk the transaction being lost, so
            // callers get null and must cope without it.
            if (fm.isStateSaved) {
                Log.d { "Fragment manager state already saved" }
                null
            } else {
                // The fragment is looked up by tag first so repeated calls reuse one instance
                // instead of stacking duplicates.
                var frag = fm.findFragmentByTag("PermissionFragment") as? PermissionFragment
                if (frag == null) {
                    frag = PermissionFragment()
                    try {
                        // The commit is asynchronous, so the returned fragment may not be attached
                        // yet when this method returns.
                        fm.beginTransaction()
                            .add(frag, "PermissionFragment")
                            .commitAllowingStateLoss()
                    } catch (e: Exception) {
                        Log.d { "Failed to add permission fragment: $e" }
                        return null
                    }
                }
                frag
            }
        } else {
            Log.d { "Context is not an active FragmentActivity" }
            null
        }
    }

    override suspend fun initialize() {
        setJavaScriptEnabled(true)
        setDomStorageEnabled(true)
        // The bridge object is registered before any page loads because addJavascriptInterface
        // only becomes visible to pages loaded after the call.
        setupJSObject()
        view().settings.javaScriptCanOpenWindowsAutomatically = true
        view().settings.setSupportMultipleWindows(true)
        view().settings.cacheMode = android.webkit.WebSettings.LOAD_NO_CACHE
    }

    override suspend fun _close() {
        withContext(Dispatchers.Main) { destroyPage(this@Page) }
    }
    
    override suspend fun addUserScript(script: String) {
        _userScripts.add(script)
    }
    
    override suspend fun hide(animate: Boolean) {
        withContext(Dispatchers.Main) {
            if (animate) {
                // The fade runs first and GONE is applied only in the end action, so the view
                // keeps its layout space until the animation finishes.
                _wv.animate().alpha(0f).withEndAction { _wv.visibility = View.GONE }
            } else {
                _wv.visibility = View.GONE
            }
        }
    }
    
    override suspend fun show(animate: Boolean) {
        withContext(Dispatchers.Main) {
            _wv.visibility = View.VISIBLE
            if (animate) {
                // Alpha is reset to 0 before fading in, since a previous animated hide leaves
                // alpha at 0 and an already-opaque view would show no fade.
                _wv.alpha = 0f
                _wv.animate().alpha(1f)
            } else {
                _wv.alpha = 1f
            }
        }
    }
    
    override suspend fun cookies(url: String): List<Cookie> {
        // An unparsable URL gives an empty list without reading the cookie store.
        val u = runCatching { URL(url) }.getOrNull() ?: return emptyList()
        val cookieHeader = cookie(url)
        // The Cookie header only carries name=value pairs, so each cookie gets the URL's host as
        // domain and "/" as path.
        return CookieHeaderParser.parse(cookieHeader).map { (name, value) ->
            Cookie(name, value, encoding = CookieEncoding.RAW, domain = u.host, path = "/")
        }
    }

    /**
     * Unwraps the JSON text evaluateJavascript hands back: "\"abc\"" becomes abc, JSON null and
     * null input give null, and any other token such as 42 or {"a":1} is returned as the raw JSON
     * text. A parse failure is logged and yields null.
     */
    private fun parseJsonString(json: String?): String? {
        var value: String? = null
        if (json != null) {
            val reader = JsonReader(StringReader(json))
            reader.setLenient(true)
            try {
                if (reader.peek() != JsonToken.NULL) {
                    if (reader.peek() == JsonToken.STRING) {
                        value = reader.nextString()
                    } else {
                        value = json
                    }
                }
            } catch (e: IOException) {
                Log.d { "Failed to parse JSON: $e" }
            } finally {
                try {
                    reader.close()
                } catch (e: IOException) {
                    Log.d { "Failed to close JSON reader: $e" }
                }
            }
        }
        return value
    }
    
    /**
     * The handler runs in the page's coroutine scope once the script finishes and receives the
     * unwrapped string, not raw JSON.
     */
    override fun evaluate(js: String, handler: (result: String?) -> Unit) {
        // Evaluates js and passes its result to the handler as a string.
        _scope.launch { handler(parseJsonString(evaluate(js).await())) }
    }
    
    /**
     * The deferred is returned as soon as the script is queued; it completes later on the main
     * thread with the raw JSON-encoded result.
     */
    override suspend fun evaluate(js: String): Deferred<String> {
        return withContext(Dispatchers.Main) {
            val deferred = CompletableDeferred<String>()
            _wv.evaluateJavascript(js) { deferred.complete(it) }
            deferred
        }
    }
    
    override suspend fun `goto`(
        url: String,
        headers: Map<String, String>,
        timeout: Long
    ): Deferred<Boolean> {
        // The returned deferred is already completed with true once loadUrl is issued; it does not
        // wait for the page to load.
        return withContext(Dispatchers.Main) {
            _wv.loadUrl(url, headers)
            CompletableDeferred(true)
        }
    }
    
    override suspend fun progress(): Int {
        return withContext(Dispatchers.Main) { _wv.progress }
    }

    /**
     * Runs a blocking OkHttp call, so it must not be called on the main thread, and the caller
     * owns the returned Response and must close it.
     */
    internal fun _request(
        method: String,
        url: String,
        data: String?,
        headers: Map<String, String>?,
        followRedirects: Boolean = true
    ): Response {
        val builder = Request.Builder().url(url)
        // An empty method falls back to GET and any other method is uppercased, so "post" becomes
        // POST.
        val reqMethod = if (method.isEmpty()) "GET" else method.uppercase()
        // Null or empty data sends no body; OkHttp's method() throws for methods such as POST that
        // require one.
        val body = if (!data.isNullOrEmpty()) data.toRequestBody(null) else null
        builder.method(reqMethod, body)
        headers?.forEach { (key, value) ->
            if (!key.equals("Accept-Encoding", ignoreCase = true)) {
                builder.addHeader(key, value)
            }
        }
        val request = builder.build()
        // A per-call copy is built so the redirect setting does not change the shared client.
        val client = _okclient.newBuilder()
            .followRedirects(followRedirects)
            .build()
        return client.newCall(request).execute()        
    }

    override suspend fun screenshot(width: Int, height: Int, quality: Double): String {
        return withContext(Dispatchers.Main) {
            // The WebView is drawn at its own origin into a bitmap of the requested size, so
            // anything outside width by height is clipped.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            _wv.draw(Canvas(bitmap))
            val out = ByteArrayOutputStream()
            // Quality is expected as a fraction: 0.8 becomes JPEG quality 80.
            bitmap.compress(Bitmap.CompressFormat.JPEG, (quality * 100).toInt(), out)
            Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        }
    }

    override suspend fun setCookie(cookie: Cookie) {
        val domain = cookie.domain?.substringBeforeLast(':')
        val prefix = if (cookie.secure) "https://" else "http://"
        val url = prefix + cookie.domain + (cookie.path ?: "")
        this.setCookie(url, renderSetCookieHeader(cookie.copy(domain = domain)))        
    }

    override suspend fun setUserAgent(userAgent: String) {
        withContext(Dispatchers.Main) { _wv.settings.userAgentString = userAgent }
    }

    override suspend fun url(): String? {
        return withContext(Dispatchers.Main) { _wv.url }
    }

    override suspend fun userAgent(): String {
        return withContext(Dispatchers.Main) { _wv.settings.userAgentString }
    }

    /**
     * Returns true when the WebView must not load the URL itself, whether the link was handed to
     * another app or blocked, and false only when loading may proceed.
     */
    internal fun handleUrlNavigation(uri: Uri): Boolean {
        val scheme = uri.scheme?.lowercase()
        val urlSafety: CustomerSafeNavigation = customerSafeNavigation(uri.toString(), scheme)
        val hostname = urlSafety.domain
        Log.d { "Navigation requested: $urlSafety" }
        if (scheme == "mailto") {
            Log.d { "Opening mailto link" }
            try {
                _wv.context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: Exception) {
                Log.d { "Failed to open mailto link: $e" }
            }
            // True is returned even if no app opened the link, so the WebView never tries to load
            // a mailto URL itself.
            return true
        }
        if (scheme == "tel") {
            Log.d { "Opening tel link" }
            try {
                _wv.context.startActivity(Intent(Intent.ACTION_DIAL, uri))
            } catch (e: Exception) {
                Log.d { "Failed to open tel link: $e" }
            }
            return true
        }
        if (scheme == "intent") {
            if (isIntentAllowed(uri)) {
                try {
                    val intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                    // Only the allow-listed link is opened, never a component the page names.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    _wv.context.startActivity(intent)
                    Log.d { "Opened intent link" }
                } catch (e: Exception) {
                    Log.d { "Failed to open intent link: $e" }
                }
            } else {
                Log.d { "Intent link not allowed" }
                _scope.launch { emit("intentBlocked", uri.toString()) }
            }
            return true
        }
        // Any scheme other than http or https, including a missing one, is blocked here and
        // reported as a schemeBlocked event.
        if (scheme != "http" && scheme != "https") {
            Log.d { "Unsupported scheme: $urlSafety" }
            _scope.launch { emit("schemeBlocked", uri.toString()) }
            return true
        }
        // An allow-listed host opened in a native app is handled before the deny list and host
        // checks, so those checks never see it.
        if (tryOpenIntentUri(uri)) return true
        // The deny list is checked before the host allow check, so a host on both is reported as
        // urlDenied, not host blocked.
        if (isUrlDenied(uri)) {
            Log.d { "Denied by URL deny list: $hostname ($urlSafety)" }
            _scope.launch { emit("urlDenied", uri.toString()) }
            return true
        }
        if (!isHostAllowed(uri.toString())) {
            Log.d { "Host not allowed: $hostname ($urlSafety)" }
            _scope.launch { emitHostBlocked(this@Page, uri) }
            return true
        }
        Log.d { "Navigation allowed: $hostname ($urlSafety)" }
        return false
    }

    private suspend fun setupJSObject() {
        exposeObject(_jsObjectName, object {
            // Bridge methods are called on a WebView background thread, so work that emits events
            // is launched into the coroutine scope instead of running inline.
            @JavascriptInterface
            @Keep
            fun event(type: String, data: String?) = _scope.launch {
                emit(type, data)
            }
            
            @JavascriptInterface
            @Keep
            fun result(key: Int, result: String?) {
                // The deferred is removed as it completes, so each key resolves once, and a
                // repeated or unknown key is ignored.
                @Suppress("UNCHECKED_CAST")
                val deferred = _deferrables.remove(key) as CompletableDeferred<String?>?
                deferred?.complete(result)
            }

            @JavascriptInterface
            @Keep
            fun evaluateFailed(key: Int) {
                Log.d { "JavaScript evaluation failed for key $key" }
                _scope.launch(Dispatchers.Main) {
                    emit("evaluateFailed", null)
                }
            }
        })
        
        // User scripts are re-evaluated in insertion order at the start of every page load,
        // because injected state does not survive navigation.
        on(financial.atomic.muppet.impl.Page.Event.started) {
            _userScripts.forEach { script -> evaluate(script) }
        }
    }

    /**
     * Maps WebViewClient error constants to kebab-case names; anything else, including null, falls
     * through, giving for example "unknown-error-null".
     */
    internal fun mapErrorCodeToMessage(errorCode: Int?): String {
        return when (errorCode) {
            WebViewClient.ERROR_AUTHENTICATION -> "error-authentication"
            WebViewClient.ERROR_BAD_URL -> "error-bad-url"
            WebViewClient.ERROR_CONNECT -> "error-connect"
            WebViewClient.ERROR_FAILED_SSL_HANDSHAKE -> "error-failed-ssl-handshake"
            WebViewClient.ERROR_FILE -> "error-file"
            WebViewClient.ERROR_FILE_NOT_FOUND -> "error-file-not-found"
            WebViewClient.ERROR_HOST_LOOKUP -> "error-host-lookup"
            WebViewClient.ERROR_IO -> "error-io"
            WebViewClient.ERROR_PROXY_AUTHENTICATION -> "error-proxy-authentication"
            WebViewClient.ERROR_REDIRECT_LOOP -> "error-redirect-loop"
            WebViewClient.ERROR_TIMEOUT -> "error-timeout"
            WebViewClient.ERROR_TOO_MANY_REQUESTS -> "error-too-many-requests"
            WebViewClient.ERROR_UNKNOWN -> "error-unknown"
            WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME -> "error-unsupported-auth-scheme"
            WebViewClient.ERROR_UNSUPPORTED_SCHEME -> "error-unsupported-scheme"
            else -> "unknown-error-$errorCode"
        }
    }

    /**
     * Only the listed statuses have names; any other code, such as 418 or 200, gives null.
     */
    internal fun httpStatusName(code: Int): String? {
        return when (code) {
            400 -> "Bad Request"
            401 -> "Unauthorized"
            403 -> "Forbidden"
            404 -> "Not Found"
            408 -> "Request Timeout"
            410 -> "Gone"
            429 -> "Too Many Requests"
            500 -> "Internal Server Error"
            502 -> "Bad Gateway"
            503 -> "Service Unavailable"
            504 -> "Gateway Timeout"
            else -> null
        }
    }

    private fun setupWebViewClient() {
        _wv.webViewClient = WebViewClientImpl(this)
    }

    private fun setupWebChromeClient() {
        _wv.webChromeClient = PageChromeClient(this)
    }

    /**
     * Replaces the whole list instead of appending to it.
     */
    fun setIntentAllowList(allowed: List<String>) {
        _intentAllowList.clear()
        _intentAllowList.addAll(allowed)
    }

    /**
     * Once cleared, every intent: link is blocked and http(s) links are never sent to native apps.
     */
    fun clearIntentAllowList() {
        _intentAllowList.clear()
    }

    fun setUrlDenyList(denied: List<String>) {
        _urlDenyList.clear()
        _urlDenyList.addAll(denied)
    }

    /**
     * Once cleared, no host is denied by substring.
     */
    fun clearUrlDenyList() {
        _urlDenyList.clear()
    }

    override fun view(): WebView {
        return _wv
    }

    suspend fun bringToFront(): Boolean {
        return withContext(Dispatchers.Main) {
            _wv.bringToFront()
            // The result is whether the WebView actually took focus.
            _wv.requestFocus()
        }
    }

    fun browser(): Browser {
        // Throws ClassCastException if the browser given to the constructor is not this package's
        // Browser.
        return browser as Browser
    }

    suspend fun clear() {
        withContext(Dispatchers.Main) { _wv.clearCache(true) }
    }
    
    suspend fun clearHistory() {
        withContext(Dispatchers.Main) { _wv.clearHistory() }
    }

    suspend fun clearAllCookies(): Boolean {
        return browser().clearAllCookies()
    }
    
    suspend fun cookie(url: String? = null): String {
        // Without a URL the current page URL is used; if there is none, or the store has no
        // cookies for it, the result is an empty string.
        val requestUrl = url ?: (this.url() ?: return "")
        return browser().cookieManager().getCookie(requestUrl) ?: ""
    }
    
    suspend fun content(): String {
        // Returns an empty string when there is no document element or the result is JSON null.
        return parseJsonString(evaluate("document.documentElement?.outerHTML || ''").await()) ?: ""
    }
    
    @SuppressLint("JavascriptInterface")
    suspend fun exposeObject(name: String, obj: Any) {
        // The object becomes reachable from JavaScript only after the next page load.
        withContext(Dispatchers.Main) { _wv.addJavascriptInterface(obj, name) }
    }
    
    suspend fun goBack() {
        withContext(Dispatchers.Main) { _wv.goBack() }
    }

    suspend fun goForward(){
        withContext(Dispatchers.Main) { _wv.goForward() }
    }

    suspend fun isJavaScriptEnabled(): Boolean {
        return withContext(Dispatchers.Main) { _wv.settings.javaScriptEnabled }
    }

    suspend fun request(method: String, url: String, headers: Map<String, String>?): financial.atomic.muppet.http.Response {
        // These overloads fill the missing argument with null; the JSON overload sends the
        // object's toString() as the body.
        return request(method, url, null, headers)
    }

    suspend fun request(method: String, url: String, data: String?): financial.atomic.muppet.http.Response {
        return request(method, url, data, null)
    }

    suspend fun request(method: String, url: String, data: JSONObject, headers: Map<String, String>?): financial.atomic.muppet.http.Response {
        return request(method, url, data.toString(), headers)
    }

    suspend fun setAcceptThirdPartyCookies(enabled: Boolean): Page {
        return withContext(Dispatchers.Main) {
            browser().cookieManager().setAcceptThirdPartyCookies(_wv, enabled)
            this@Page
        }
    }
    
    suspend fun setContent(content: String) {
        // The HTML is base64-encoded so characters such as '#' and '%' need no percent-encoding by
        // loadData.
        val base64 = Base64.encodeToString(content.toByteArray(), Base64.NO_WRAP)
        withContext(Dispatchers.Main) { _wv.loadData(base64, "text/html", "base64") }
    }
    
    suspend fun setCookie(url: String, value: String) {
        withContext(Dispatchers.Main) { browser().cookieManager().setCookie(url, value) }
    }
    
    suspend fun setDomStorageEnabled(enabled: Boolean) {
        withContext(Dispatchers.Main) { _wv.settings.domStorageEnabled = enabled }
    }
    
    suspend fun setJavaScriptEnabled(enabled: Boolean) {
        withContext(Dispatchers.Main) { _wv.settings.javaScriptEnabled = enabled }
    }
    
    suspend fun addEventListener(target: String, type: String, handler: suspend (e: Emitter.Event<Any?>) -> Unit) {
        // The Kotlin handler is registered before the listener is injected, so an event fired
        // right away is not lost. Target and type are inserted into the script verbatim: target
        // "window" and type "load" give window.addEventListener('load', ...), which forwards
        // e.type and e.detail through the bridge's event method.
        on(type, handler)
        evaluate("${target}.addEventListener('${type}', (e) => $_jsObjectName.event(e.type, e.detail))").await()
    }
}
