package financial.atomic.muppet.support

import financial.atomic.muppet.Page

import kotlinx.coroutines.CoroutineScope

/** Sets whether the page's WebView accepts third-party cookies. */
internal class ThirdPartyCookiesSetter(
    private val page: Page,
    private val accept: Boolean,
) : suspend (CoroutineScope) -> Page {
    /** Applies the setting to this page's WebView and returns the page. */
    override suspend fun invoke(scope: CoroutineScope): Page {
        // The setting applies per WebView, so this page's _wv is passed; returning the page allows
        // chaining.
        page.browser().cookieManager().setAcceptThirdPartyCookies(page._wv, accept)
        return page
    }
}
