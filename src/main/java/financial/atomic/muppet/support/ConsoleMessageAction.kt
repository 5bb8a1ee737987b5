/*
 * Forwards a WebView console message to the page as a console event that carries only the message
 * text.
 */
package financial.atomic.muppet.support

import android.webkit.ConsoleMessage

import financial.atomic.muppet.Page
import financial.atomic.muppet.impl.Page.Event

internal class ConsoleMessageAction(
    private val page: Page,
    private val consoleMessage: ConsoleMessage?
) {
    suspend operator fun invoke() {
        // A null console message still emits the event, with null data.
        page.emit(Event.console, consoleMessage?.message())
    }
}
