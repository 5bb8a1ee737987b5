/*
 * Exposes the layout's current WebView as an untyped supplier, reading it anew on each call.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.AtomicWebViewLayout

/** Supplies [AtomicWebViewLayout.currentWebView]. */
internal class CurrentWebViewSupplier(
    private val webViewLayout: AtomicWebViewLayout,
) : () -> Any? {
    /** Returns the layout's current WebView. */
    override fun invoke(): Any? {
        // Passes null through when the layout has no current WebView.
        return webViewLayout.currentWebView
    }
}
