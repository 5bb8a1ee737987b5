package financial.atomic.muppet.support2

import financial.atomic.muppet.Emitter
import financial.atomic.muppet.impl.Browser

/**
 * Removes the page whose handle the closed event carries from its browser.
 */
class BrowserPageClosedListener<T>(val browser: Browser<T>) : suspend (Emitter.Event<Any?>) -> Unit {
    override suspend fun invoke(event: Emitter.Event<Any?>) {
        val page = browser.pages.firstOrNull { it.handle() == event.data }
        if (page != null) {
            browser.removePage(page)
        }
    }
}
