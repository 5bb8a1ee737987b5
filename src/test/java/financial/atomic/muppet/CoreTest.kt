/*
 * Robolectric tests of the core object graph. Muppet keeps a list of browsers and finds pages by
 * handle; Browser makes, announces and closes pages inside its _group view; a closing Page
 * detaches its view and raises its parent; Emitter dispatches by enum or by string type. Event
 * data is read through the next and real helpers of RobolectricCase, which subscribe before the
 * action and then await on a real thread. The last test checks that a failing coroutine on
 * CoroutineContexts.shared() is logged with the exception class only.
 */
package financial.atomic.muppet

import android.view.ViewGroup
import android.webkit.WebView
import financial.atomic.muppet.impl.Page.Event as PageEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CoreTest : RobolectricCase() {

  @Test
  fun managerLaunchesFindsInjectsAndDropsClosedBrowsers() = runTest {
    val muppet = Muppet()
    // launch returns the created browser, which is then listed in muppet.browsers.
    val first = muppet.launch { browser() } as Browser
    val page = first.newPage()
    assertSame(page, muppet.getPage(page.handle()))
    // An unknown handle yields null rather than an exception.
    assertNull(muppet.getPage("none"))

    // inject builds a new browser around an existing page, so second lists exactly that page.
    val second = muppet.inject(page) { browser() }
    assertEquals(listOf(page), second.pages())
    assertEquals(listOf(first, second), muppet.browsers)

    // Subscribed first: closing a browser emits its handle and drops it from the manager's list.
    val closed = first.next(financial.atomic.muppet.impl.Browser.Event.closed)
    first.close()
    assertEquals(first.handle(), closed.real())
    assertEquals(listOf(second), muppet.browsers)
  }

  @Test
  fun browserMakesPagesAnnouncesThemAndClosesThem() = runTest {
    val browser = browser()
    val announced = browser.next(financial.atomic.muppet.impl.Browser.Event.page)
    val first = browser.newPage()
    assertSame(first, announced.real())
    // newPage accepts a factory, here building the Page around a caller-supplied WebView.
    val second = browser.newPage { Page(it, WebView(context)) }
    assertEquals(listOf(first, second), browser.pages())
    assertSame(browser._group, first.view().parent)

    // One closed subscription per page is taken before close, so both events are caught, in
    // creation order.
    val closed = listOf(first, second).map { (it as Page).next(PageEvent.closed) }
    browser.close()
    assertEquals(listOf(first.handle(), second.handle()), closed.map { it.real() })
    assertTrue(browser.pages().isEmpty())
    // Closing the browser also destroys each page's WebView.
    assertTrue(shadowOf(first.view()).wasDestroyCalled())
  }

  @Test
  fun closedPageLeavesItsBrowserOnceAndBringsItsParentToFront() = runTest {
    val browser = browser()
    val parent = newPage(browser)
    val other = newPage(browser)
    val child = newPage(browser)
    // _parent is set directly to make child a popup of parent without going through
    // onCreateWindow.
    child._parent = parent
    assertSame(parent, child.parent())

    var closedEvents = 0
    child.on(PageEvent.closed) { closedEvents++ }
    val closed = child.next(PageEvent.closed)
    // A second close must not emit closed again; advanceUntilIdle runs any queued emission before
    // the count is checked.
    child.close()
    child.close()
    assertEquals(child.handle(), closed.real())
    testScheduler.advanceUntilIdle()
    assertEquals(1, closedEvents)
    assertEquals(listOf(parent, other), browser.pages())
    assertNull(child.view().parent)
    val group = browser._group as ViewGroup
    // The parent's view is now the last, topmost child of the group.
    assertSame(parent.view(), group.getChildAt(group.childCount - 1))
  }

  @Test
  fun emitterRunsOnHandlersEveryTimeAndOnceHandlersOnce() = runTest {
    val emitter = Emitter<Any>()
    val seen = mutableListOf<String>()
    emitter.on("started") { seen += "on:${it.data}" }
    // The enum and the string name the same event type, so emitting by either reaches handlers
    // registered with both.
    emitter.once(PageEvent.started) { seen += "once:${it.data}" }
    emitter.on(PageEvent.finished) { seen += "finished" }
    emitter.emit(PageEvent.started, 1)
    emitter.emit("started", 2)
    // The once handler ran only for the first emission, and the finished handler never ran.
    assertEquals(listOf("on:1", "once:1", "on:2"), seen)
  }

  @Test
  fun failedCoroutineIsLoggedNotThrown() = runTest {
    val logged = mutableListOf<String>()
    AndroidLogBackend.resetForTesting()
    AndroidLogBackend.fallback = { _, message -> logged += message }
    try {
      CoroutineScope(CoroutineContexts.shared()).launch { throw IllegalStateException("secret") }.join()
    } finally {
      AndroidLogBackend.resetForTesting()
    }
    // The exception message never appears in the logged line.
    assertEquals(listOf("[ERROR] Coroutine failed exception=IllegalStateException"), logged)
  }
}
