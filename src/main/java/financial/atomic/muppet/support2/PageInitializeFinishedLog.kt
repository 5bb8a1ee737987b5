/*
 * Builds the log message for the end of page initialization when invoked, with the page handle.
 */
package financial.atomic.muppet.support2

import financial.atomic.muppet.impl.Page

class PageInitializeFinishedLog(val page: Page<*>) : () -> Any {
    override fun invoke(): Any {
        return "Page.initialize finished handle=${page.handle()}"
    }
}
