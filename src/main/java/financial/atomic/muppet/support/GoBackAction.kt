/*
 * Moves the page's WebView back one step and does nothing when there is no history.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.Page

internal class GoBackAction(private val page: Page) {

    suspend operator fun invoke() {
        if (page._wv.canGoBack()) page._wv.goBack()
    }
}
