/*
 * Robolectric tests of the slide-in screen that AtomicWebView builds on a FragmentActivity. The
 * layout starts translated one screen width to the right and slides to zero when a page shows. Its
 * control button reads Close, turns to Back once the WebView has history, and the layout slides
 * off again when the last page closes. A second test builds the screen with dark, light and
 * default themes and compares bar and text colours. settle drains coroutines, main-looper posts
 * and 500 ms of animation three times, because each step can queue the next.
 */
package financial.atomic.muppet

import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import financial.atomic.muppet.impl.Page.Event as PageEvent
import java.time.Duration
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AtomicWebViewTest : RobolectricCase() {

  private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
  /**
   * The layout's translationX while hidden is the display width in pixels, so it sits just past
   * the right edge.
   */
  private val offScreen get() = activity.resources.displayMetrics.widthPixels.toFloat()

  /**
   * The browser's view group sits directly inside the AtomicWebViewLayout, so its parent is the
   * layout.
   */
  private fun layoutOf(browser: Browser) = browser._group.parent as AtomicWebViewLayout
  /**
   * The control button is the first child of the layout's first child, the bar whose background
   * darkAndLightThemesDiffer reads.
   */
  private fun controlOf(layout: AtomicWebViewLayout) = (layout.getChildAt(0) as ViewGroup).getChildAt(0) as Button

  /** Runs queued coroutines, posts and animations. */
  private fun TestScope.settle() = repeat(3) {
    testScheduler.advanceUntilIdle()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
  }

  @Test
  fun screenSlidesInGoesBackClosesAndLeaves() = runTest {
    // Putting bad.example on the deny list lets the test see a navigation being taken over by the
    // page.
    val browser = AtomicWebView().create(activity, urlDenyList = listOf("bad.example"))
    val layout = layoutOf(browser)
    // The layout is built on a ContextThemeWrapper around the activity, not on the activity
    // itself.
    assertSame(activity, layout.context.let { (it as android.view.ContextThemeWrapper).baseContext })
    assertTrue(layout.parent != null)
    assertEquals(offScreen, layout.translationX)

    val page = browser.newPage() as AtomicWebViewPage
    assertTrue(page.handleUrlNavigation(Uri.parse("https://bad.example/")))
    // hide moves the page right by its own right edge, so with right set to 320 it lands at
    // translationX 320.
    page.view().right = 320
    page.hide()
    assertEquals(320f, page.view().translationX)
    // show suspends until its animation ends, so it runs in its own coroutine while settle drives
    // the clock.
    launch { page.show() }
    settle()
    assertEquals(0f to 0f, layout.translationX to page.view().translationX)
    assertSame(page.view(), layout.currentWebView)
    assertEquals("Close", controlOf(layout).text)

    val webView = shadowOf(page.view())
    // Two history entries make going back possible, so after onPageFinished the button should read
    // Back.
    webView.pushEntryToHistory("https://one.example/")
    webView.pushEntryToHistory("https://two.example/")
    // The subscription is taken before the callback fires so the finished event cannot be missed.
    val finished = page.next(PageEvent.finished)
    page.view().webViewClient.onPageFinished(page.view(), "https://two.example/")
    finished.real()
    settle()
    assertEquals("Back", controlOf(layout).text)
    controlOf(layout).performClick()
    settle()
    assertEquals(1, webView.goBackInvocations)

    // The next click closes the page, after which the browser has no pages and the layout is back
    // off screen.
    val closed = page.next(PageEvent.closed)
    controlOf(layout).performClick()
    closed.real()
    settle()
    assertTrue(browser.pages().isEmpty())
    assertEquals(offScreen, layout.translationX)
  }

  @Test
  fun darkAndLightThemesDiffer() {
    // Returns the bar background colour and the button text colour for a screen built with the
    // given dark flag; null is the third, default case.
    fun colors(dark: Boolean?) = layoutOf(AtomicWebView().create(activity, dark = dark)).let {
      listOf(((it.getChildAt(0) as ViewGroup).background as ColorDrawable).color, controlOf(it).currentTextColor)
    }
    val (dark, light, base) = listOf(colors(true), colors(false), colors(null))
    assertNotEquals(dark, light)
    assertNotEquals(base, dark)
    // In every theme the button text must differ from the bar colour so it stays visible.
    listOf(dark, light, base).forEach { (bar, text) -> assertNotEquals(bar, text) }
  }
}
