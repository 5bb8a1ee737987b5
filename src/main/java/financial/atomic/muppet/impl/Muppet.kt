package financial.atomic.muppet.impl

import financial.atomic.muppet.Emitter
import financial.atomic.muppet.Log
import financial.atomic.muppet.inject
import financial.atomic.muppet.support2.MuppetBrowserAddedLog
import financial.atomic.muppet.support2.MuppetBrowserRemovedLog
import financial.atomic.muppet.support2.muppetBrowserRemovedHandler

/**
 * Implementation of the muppet browser manager.
 */
abstract class Muppet<T> : Emitter<Any>(), financial.atomic.muppet.inter.Muppet<T> {

  /**
   * Plain ArrayList with no locking. Browsers are appended in launch order.
   */
  val browsers: MutableList<financial.atomic.muppet.inter.Browser<T>> = ArrayList()

  /**
   * Launch a browser.
   *
   * @param factory browser.
   * @return browser.
   */
  abstract override fun launch(factory: financial.atomic.muppet.inter.Browser.Factory<T>): financial.atomic.muppet.inter.Browser<T>

  /**
   * Retrieve a page by its identifier.
   *
   * @param handle page identifier.
   * @return null or page.
   */
  override fun getPage(handle: String): financial.atomic.muppet.inter.Page<T>? {

    // Stays null when no page in any browser has a matching handle.
    var page: financial.atomic.muppet.inter.Page<T>? = null

    for (browser in browsers) {

      // No break, so if handles repeat, the last match in browser order wins. Handles are hashCode
      // strings, which need not be unique.
      for (candidate in browser.pages()) {

        if (candidate.handle() == handle) {

          page = candidate
        }
      }
    }

    return page
  }

  /**
   * Add a browser to the manager.
   *
   * @param browser browser.
   */
  fun addBrowser(browser: financial.atomic.muppet.inter.Browser<T>) {

    browsers.add(browser)
    Log.d(MuppetBrowserAddedLog(browser, this))
    // The listener is attached after the browser is already listed.
    browser.on(Browser.Event.closed) { muppetBrowserRemovedHandler(it, this) }
  }

  /**
   * Remove a browser from the manager.
   *
   * @param browser browser.
   */
  fun removeBrowser(browser: financial.atomic.muppet.inter.Browser<T>) {

    browsers.remove(browser)
    // Logged even when the browser was not in the list. In that case remove is a no-op.
    Log.d(MuppetBrowserRemovedLog(browser, this))
  }

  /**
   * @suppress
   */
  override fun inject(page: financial.atomic.muppet.inter.Page<out T>, factory: financial.atomic.muppet.inter.Browser.Factory<T>) = inject(this, page, factory)
}
