package financial.atomic.muppet

import android.webkit.WebView

/**
 * The Android browser manager.
 */
class Muppet : financial.atomic.muppet.impl.Muppet<WebView>() {

  override fun launch(factory: financial.atomic.muppet.inter.Browser.Factory<WebView>): financial.atomic.muppet.inter.Browser<WebView> {

    val browser = factory.create()
    addBrowser(browser)
    return browser
  }
}

/**
 * Launch a browser from the factory and add an existing page to it.
 */
fun <T> inject(muppet: financial.atomic.muppet.impl.Muppet<T>, page: financial.atomic.muppet.inter.Page<T>, factory: financial.atomic.muppet.inter.Browser.Factory<T>): financial.atomic.muppet.inter.Browser<T> {

  val browser = muppet.launch(factory)
  (browser as financial.atomic.muppet.impl.Browser<T>).addPage(page)
  return browser
}
