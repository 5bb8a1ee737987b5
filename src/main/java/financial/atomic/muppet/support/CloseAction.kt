/*
 * Closes a page in three ordered steps: it hides the page, emits the close event with the page's
 * handle, and only then calls close().
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.Page
import financial.atomic.muppet.impl.Page.Event

internal class CloseAction(
    private val page: Page
) {
    suspend operator fun invoke() {
        page.hide()
        page.emit(Event.close, page.handle())
        page.close()
    }
}
