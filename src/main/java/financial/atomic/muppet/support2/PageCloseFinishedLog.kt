/*
 * Builds the log message for the end of a page close when invoked, with the page handle.
 */
package financial.atomic.muppet.support2

import financial.atomic.muppet.impl.Page

class PageCloseFinishedLog(val page: Page<*>) : () -> Any {
    override fun invoke(): Any {
        return "Page.close finished handle=${page.handle()}"
    }
}
