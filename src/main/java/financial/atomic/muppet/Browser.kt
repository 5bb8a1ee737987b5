package financial.atomic.muppet

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import financial.atomic.muppet.support.ClearCookiesAction
import financial.atomic.muppet.support.FrameLayoutFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The Android browser: its pages are WebViews, created on the main thread.
 *
 * @param placePages whether the browser puts its pages' views into [_group]; false when an outer
 * view places them itself.
 */
class Browser(
    val context: Context,
    pageFactory: financial.atomic.muppet.inter.Page.Factory<WebView>,
    private val placePages: Boolean,
) : financial.atomic.muppet.impl.Browser<WebView>(pageFactory) {

    /** The view that holds the pages' views. */
    val _group = FrameLayoutFactory(this)() as FrameLayout

    fun cookieManager(): CookieManager = CookieManager.getInstance()

    suspend fun clearAllCookies(): Boolean = withContext(Dispatchers.Main) { ClearCookiesAction(this@Browser)() }

    override suspend fun newPage(factory: financial.atomic.muppet.inter.Page.Factory<WebView>): financial.atomic.muppet.inter.Page<out WebView> =
        withContext(Dispatchers.Main) {
            val page = super.newPage(factory)
            if (placePages) _group.addView(page.view())
            page
        }

    /**
     * Puts the view that holds this browser on its activity's window, above the app's content.
     */
    fun setOuterView(view: View) {
        var ctx = context
        while (ctx !is Activity && ctx is ContextWrapper) ctx = ctx.baseContext
        if (ctx is Activity && view.parent == null) {
            ctx.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }
}
