package financial.atomic.muppet.support

import android.view.ViewGroup

import financial.atomic.muppet.Page

internal suspend fun destroyPage(page: Page): Boolean? {
  page._wv.removeJavascriptInterface(page._jsObjectName)
  page._wv.stopLoading()

  val wrapperParent = page._wv.parent
  val wrapper = wrapperParent as? ViewGroup
  wrapper?.removeView(page._wv)

  page._wv.destroy()

  val parent = page._parent
  val parentPage = parent as? Page
  return parentPage?.bringToFront()
}
