/*
 * Moves the page's WebView forward one step and does nothing when there is no forward history.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.Page

internal class GoForwardAction(private val page: Page) {

    suspend operator fun invoke() {
        if (page._wv.canGoForward()) page._wv.goForward()
    }
}
