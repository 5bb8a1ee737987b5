/*
 * Builds the log message for the end of a browser close when invoked, with the handle and the
 * current page count.
 */
package financial.atomic.muppet.support2

import financial.atomic.muppet.impl.Browser

class BrowserCloseFinishedLog(val browser: Browser<*>) : () -> Any {
    override fun invoke(): Any {
        return "Browser.close finished handle=${browser.handle()} pageCount=${browser.pages.size}"
    }
}
