/*
 * Reports a page error by emitting the message as the page's error event, the same event that
 * navigation failures use.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.Page
import financial.atomic.muppet.impl.Page.Event

internal class EmitPageErrorAction(private val page: Page, private val message: String) {
    suspend operator fun invoke() {
        page.emit(Event.error, message)
    }
}
