/*
 * Builds the log message for the start of a page close when invoked, with the page handle.
 */
package financial.atomic.muppet.support2

import financial.atomic.muppet.impl.Page

class PageCloseStartedLog(val page: Page<*>) : () -> Any {
    override fun invoke(): Any {
        return "Page.close started handle=${page.handle()}"
    }
}
