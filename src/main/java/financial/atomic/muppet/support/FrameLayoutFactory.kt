/*
 * Creates a new FrameLayout on the browser's context each time it is invoked, and returns it typed
 * as Any.
 */
package financial.atomic.muppet.support

import android.widget.FrameLayout

import financial.atomic.muppet.Browser

internal class FrameLayoutFactory(
    private val browser: Browser
) : () -> Any {

    override fun invoke(): Any = FrameLayout(browser.context)
}
