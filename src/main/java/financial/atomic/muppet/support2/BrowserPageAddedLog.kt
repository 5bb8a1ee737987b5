/*
 * Builds the log message for a page added to a browser when invoked. The page count is read when
 * the message is built, not when this object is constructed.
 */
package financial.atomic.muppet.support2

import financial.atomic.muppet.impl.Browser
import financial.atomic.muppet.inter.Page

class BrowserPageAddedLog(
    val browser: Browser<*>,
    val page: Page<*>,
) : () -> Any {
    override fun invoke(): Any {
        return "Browser.pageAdded browserHandle=${browser.handle()} pageHandle=${page.handle()} pageCount=${browser.pages.size}"
    }
}
