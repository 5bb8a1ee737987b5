/*
 * Builds a Browser whose pages live in one themed AtomicWebViewLayout. The dark flag picks a dark,
 * light or default theme, and that themed context is used for the layout and for every page.
 * Browser gets a factory that makes a host and page per open call and attaches the page to the
 * shared layout.
 */
package financial.atomic.muppet

import android.content.Context
import android.view.ContextThemeWrapper
import financial.atomic.muppet.support.AtomicWebViewPageHost
import financial.atomic.muppet.support.CloseCurrentPageAction

/**
 * Creates AtomicWebView-backed browsers.
 */
class AtomicWebView {
    /**
     * Creates a new AtomicWebView-backed browser for the given [context].
     */
    fun create(
        context: Context,
        urlDenyList: List<String> = emptyList(),
        intentAllowList: List<String> = emptyList(),
        dark: Boolean? = null,
    ): Browser {
        val themeRes = when (dark) {
            true -> R.style.Muppet_Theme_AtomicWebView_Dark
            false -> R.style.Muppet_Theme_AtomicWebView_Light
            null -> R.style.Muppet_Theme_AtomicWebView
        }
        val themedContext = ContextThemeWrapper(
            context,
            themeRes,
        )
        val layout = AtomicWebViewLayout(themedContext)
        // Runs once per opened page; empty lists leave the page's own defaults in place.
        val browser = Browser(themedContext, { open ->
            val host = AtomicWebViewPageHost(themedContext, layout)
            AtomicWebViewPage(open, host, layout).apply {
                if (urlDenyList.isNotEmpty()) {
                    this.urlDenyList = urlDenyList
                }
                if (intentAllowList.isNotEmpty()) {
                    this.intentAllowList = intentAllowList
                }
                layout.attachPage(this, host)
            }
        }, false)
        layout.onClose = CloseCurrentPageAction(layout)
        layout.adoptContent(browser._group)
        browser.setOuterView(layout)
        // Ensure the outer view is off-screen after content is adopted
        layout.translationX = themedContext.resources.displayMetrics.widthPixels.toFloat()
        return browser
    }
}
