package financial.atomic.muppet.impl

import financial.atomic.muppet.CoroutineContexts
import financial.atomic.muppet.Emitter
import financial.atomic.muppet.Log
import financial.atomic.muppet.support2.BrowserPageAddedLog
import financial.atomic.muppet.support2.BrowserPageClosedListener
import financial.atomic.muppet.support2.BrowserPageRemovedLog
import financial.atomic.muppet.support2.browserCloseCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Browser implementation.
 */
abstract class Browser<T>(

    val factory: financial.atomic.muppet.inter.Page.Factory<T>): Emitter<Any>(), financial.atomic.muppet.inter.Browser<T> {

  /**
   * Enumeration of events that are triggered by a browser.
   *
   * page: indicates that a new page has been created.
   * closed: indicates that the browser has been closed.
   */
  enum class Event {

    page,
    closed
  }

  /**
   * Plain ArrayList with no locking, so add and remove should stay on one thread. pages() hands
   * out this same list, so callers see later changes.
   */
  val pages: MutableList<financial.atomic.muppet.inter.Page<T>> = ArrayList()

  /**
   * Retrieve a browser identifier.
   */
  override fun handle() = hashCode().toString()

  /**
   * Create a new page from a default template.
   */
  override suspend fun newPage() = newPage(factory)

  /**
   * Create a new page from a factory.
   *
   * @param factory page.
   * @return page.
   */
  override suspend fun newPage(factory: (financial.atomic.muppet.inter.Browser<T>) -> financial.atomic.muppet.inter.Page<out T>) = newPage(financial.atomic.muppet.inter.Page.Factory<T> { factory(this) })

  /**
   * Create a new page from a factory.
   *
   * @param factory page.
   * @return page.
   */
  override suspend fun newPage(factory: financial.atomic.muppet.inter.Page.Factory<T>): financial.atomic.muppet.inter.Page<out T> {

    // The page is registered with addPage before it is returned, so it is in the list and its
    // listeners are attached when the caller gets it.
    val page = factory.create(this)
    addPage(page)
    return page
  }

  /**
   * Retrieve all associated pages.
   *
   * @return pages.
   */
  override fun pages(): List<financial.atomic.muppet.inter.Page<T>> = pages

  /**
   * Close the browser.
   */
  override suspend fun close() {

    // Close work runs on the Main dispatcher, and the caller suspends until it finishes.
    withContext(Dispatchers.Main) { browserCloseCoroutine(this@Browser) }
  }

  /**
   * Add a page.
   *
   * @param page page.
   */
  fun addPage(page: financial.atomic.muppet.inter.Page<T>) {

    // The closed listener is attached before the page joins the list.
    page.on(Page.Event.closed, BrowserPageClosedListener(this))
    // The poll task runs in a new scope that is not stored, so nothing here cancels it when the
    // page or browser closes.
    CoroutineScope(Dispatchers.Main + CoroutineContexts.shared()).launch(block = PagePollTask(this@Browser, page))
    pages.add(page)
    Log.d(BrowserPageAddedLog(this, page))
  }

  /**
   * Remove a page from the list of pages.
   *
   * @param page page.
   * @param keep keep page.
   */
  open fun removePage(page: financial.atomic.muppet.inter.Page<T>, keep: Boolean = false) {

    // With keep set, the page stays in the list and no removal is logged.
    if (!keep)
    {
      pages.remove(page)
      Log.d(BrowserPageRemovedLog(this, page))
    }
  }
}
