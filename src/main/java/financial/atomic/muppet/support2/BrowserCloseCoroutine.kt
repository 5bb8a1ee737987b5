/*
 * Closes a browser by detaching and closing each of its pages in turn. It then launches
 * onBrowserClosed in a new scope on the main dispatcher and returns without waiting for it.
 */
package financial.atomic.muppet.support2

import financial.atomic.muppet.CoroutineContexts
import financial.atomic.muppet.Log
import financial.atomic.muppet.impl.Browser
import financial.atomic.muppet.impl.onBrowserClosed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun <T> browserCloseCoroutine(
    browser: Browser<T>,
): Unit {
    Log.d(BrowserCloseStartedLog(browser))
    val iterator = browser.pages.iterator()
    while (iterator.hasNext()) {
        val page = iterator.next()
        browser.removePage(page, true)
        // Each page is detached through removePage and dropped through the iterator before it is
        // closed, so the loop never reads a removed entry.
        iterator.remove()
        page.close()
    }
    CoroutineScope(
        Dispatchers.Main + CoroutineContexts.shared()
    ).launch {
        onBrowserClosed(browser)
    }
    // This can log before onBrowserClosed has run, because the launch above is not joined.
    Log.d(BrowserCloseFinishedLog(browser))
}
