/*
 * Builds the log message for a browser added to a Muppet when invoked, reading the browser count
 * at that moment.
 */
package financial.atomic.muppet.support2

import financial.atomic.muppet.impl.Muppet
import financial.atomic.muppet.inter.Browser

class MuppetBrowserAddedLog(
    val browser: Browser<*>,
    val muppet: Muppet<*>,
) : () -> Any {
    override fun invoke(): Any {
        return "Muppet.browserAdded handle=${browser.handle()} browserCount=${muppet.browsers.size}"
    }
}
