/*
 * Runs page initialization, then completes _initialized with the page. Anything waiting on that
 * deferred resumes only after initialize has returned.
 */
package financial.atomic.muppet.support2

import financial.atomic.muppet.Log
import financial.atomic.muppet.impl.Page

suspend fun <T> pageInitializeCoroutine(
    page: Page<T>,
): Unit {
    Log.d(PageInitializeStartedLog(page))
    page.initialize()
    page._initialized.complete(page)
    Log.d(PageInitializeFinishedLog(page))
}
