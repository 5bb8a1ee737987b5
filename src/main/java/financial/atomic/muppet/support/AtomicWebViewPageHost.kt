package financial.atomic.muppet.support

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

import financial.atomic.muppet.AtomicWebViewLayout

/**
 * Holds one page's WebView inside an [AtomicWebViewLayout]; the layout places the host itself.
 */
internal class AtomicWebViewPageHost(
    context: Context,
    @Suppress("UNUSED_PARAMETER") layout: AtomicWebViewLayout,
) : FrameLayout(context) {

    /** Created on the given (themed) context and filling the host. */
    val webView: WebView = WebView(context)

    init {
        addView(webView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
