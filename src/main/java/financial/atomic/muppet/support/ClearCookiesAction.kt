/*
 * Clears every cookie in the browser's cookie manager as a suspending call.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.Browser

import kotlin.coroutines.suspendCoroutine

internal class ClearCookiesAction(private val browser: Browser) {

    /**
     * Suspends until the continuation handed to ClearCookiesCallback is resumed, then returns the
     * Boolean it was resumed with.
     */
    suspend operator fun invoke(): Boolean = suspendCoroutine {
        browser.cookieManager().removeAllCookies(ClearCookiesCallback(it))
    }
}
