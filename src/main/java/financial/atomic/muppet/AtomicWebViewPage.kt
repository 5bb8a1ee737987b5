package financial.atomic.muppet

import android.webkit.WebView
import financial.atomic.muppet.support.AtomicWebViewPageHost
import financial.atomic.muppet.support.slideWebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A page shown in an [AtomicWebViewLayout], on the WebView of its [AtomicWebViewPageHost].
 */
class AtomicWebViewPage internal constructor(
    browser: financial.atomic.muppet.inter.Browser<WebView>,
    host: AtomicWebViewPageHost,
    private val layout: AtomicWebViewLayout,
) : Page(browser, host.webView) {

    /** Hosts denied to this page; setting it replaces the page's URL deny list. */
    var urlDenyList: List<String> = emptyList()
        // Page.setUrlDenyList already takes the setter's JVM name.
        @JvmName("assignUrlDenyList") set(value) {
            field = value
            setUrlDenyList(value)
        }

    /** Packages this page may open intents for; setting it replaces the page's intent allow list. */
    var intentAllowList: List<String> = emptyList()
        @JvmName("assignIntentAllowList") set(value) {
            field = value
            setIntentAllowList(value)
        }

    /** Brings the layout on screen and slides this page in. */
    override suspend fun show(animate: Boolean) {
        withContext(Dispatchers.Main) {
            layout.translationX = 0f
            slideWebView(this@AtomicWebViewPage, true)
        }
    }

    /** Slides this page out; the slide out is never animated. */
    override suspend fun hide(animate: Boolean) {
        withContext(Dispatchers.Main) { slideWebView(this@AtomicWebViewPage, false) }
    }
}
