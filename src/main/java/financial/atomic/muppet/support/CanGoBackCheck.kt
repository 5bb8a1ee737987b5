package financial.atomic.muppet.support

import financial.atomic.muppet.AtomicWebViewLayout

/** Supplies whether the current WebView can go backward. */
internal class CanGoBackCheck(
    private val webViewLayout: AtomicWebViewLayout,
) : () -> Any? {
    /** Reads the current WebView's history flag; false when there is no current WebView. */
    override fun invoke(): Any? {
        // Comparing with true turns a missing WebView into false instead of null.
        return webViewLayout.currentWebView?.canGoBack() == true
    }
}
