/*
 * Builds a popup-created log line that names the new page only by its handle.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.inter.Page

internal class PopupCreatedLog(private val page: Page<*>) : () -> String {
    override fun invoke(): String = "Page.popup created handle=${page.handle()}"
}
