/*
 * Tears down a page's WebView by removing its JavaScript interface, stopping loading, detaching it
 * from its parent and destroying it.
 */
package financial.atomic.muppet.support

import android.view.ViewGroup

import financial.atomic.muppet.Page

internal suspend fun destroyPage(page: Page): Boolean? {
  page._wv.removeJavascriptInterface(page._jsObjectName)
  page._wv.stopLoading()

  (page._wv.parent as? ViewGroup)?.removeView(page._wv)

  page._wv.destroy()

  // Yields null when the parent is missing or is not a Page.
  return (page._parent as? Page)?.bringToFront()
}
