package financial.atomic.muppet.impl

import financial.atomic.muppet.Log
import financial.atomic.muppet.support2.PageCloseFinishedLog
import financial.atomic.muppet.support2.PageCloseStartedLog
import kotlinx.coroutines.CoroutineScope

/**
 * Closes a page once: runs its close steps, then emits closed with its handle.
 */
internal class PageCloseTask(private val page: Page<*>) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {

    if (page._closed) return
    page._closed = true
    Log.d(PageCloseStartedLog(page))
    page._close()
    page.emit(Page.Event.closed, page.handle())
    Log.d(PageCloseFinishedLog(page))
  }
}

/**
 * Emits an operation failure as the page's operationFailed event.
 */
internal class PageFailureTask(private val page: Page<*>, private val failure: OperationFailure) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) = page.emit(Page.Event.operationFailed, failure)
}

/**
 * Waits until a new page has initialized, then emits the browser's page event with it.
 */
internal class PagePollTask<T>(private val browser: Browser<T>, private val page: financial.atomic.muppet.inter.Page<T>) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {

    (page as Page<*>)._initialized.await()
    browser.emit(Browser.Event.page, page)
  }
}

/**
 * Emits the browser's closed event with its handle.
 */
suspend fun onBrowserClosed(browser: Browser<*>) = browser.emit(Browser.Event.closed, browser.handle())
