/*
 * Reports a navigation failure by emitting its message as the page's error event.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.Page
import financial.atomic.muppet.impl.Page.Event

internal class EmitNavigationErrorAction(
    private val page: Page,
    private val message: String
) {
    suspend operator fun invoke() {
        page.emit(Event.error, message)
    }
}
