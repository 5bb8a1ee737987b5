/*
 * Builds the log message for a browser removed from a Muppet when invoked, reading the browser
 * count at that moment.
 */
package financial.atomic.muppet.support2

import financial.atomic.muppet.impl.Muppet
import financial.atomic.muppet.inter.Browser

class MuppetBrowserRemovedLog(
    val browser: Browser<*>,
    val muppet: Muppet<*>,
) : () -> Any {
    override fun invoke(): Any {
        return "Muppet.browserRemoved handle=${browser.handle()} browserCount=${muppet.browsers.size}"
    }
}
