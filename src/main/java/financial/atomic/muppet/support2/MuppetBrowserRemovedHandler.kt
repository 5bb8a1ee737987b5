/*
 * Handles a browser-removed event whose data is the browser's handle string. It removes the first
 * browser with that handle, and does nothing when no handle matches.
 */
package financial.atomic.muppet.support2

import financial.atomic.muppet.Emitter
import financial.atomic.muppet.impl.Muppet
import financial.atomic.muppet.inter.Browser

suspend fun <T> muppetBrowserRemovedHandler(
    event: Emitter.Event<*>,
    muppet: Muppet<T>,
): Unit {
    val browser: Browser<T>? = muppet.browsers.firstOrNull { it.handle() == event.data as String }
    if (browser != null) {
        muppet.removeBrowser(browser)
    }
}
