package financial.atomic.muppet

import android.content.Context
import android.webkit.WebView
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The host app's part under Robolectric: the test thread is the main thread, and Dispatchers.Main
 * queues on the test scheduler.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
abstract class RobolectricCase {

  val context: Context get() = RuntimeEnvironment.getApplication()

  @Before fun setMain() = Dispatchers.setMain(StandardTestDispatcher())

  @After fun resetMain() = Dispatchers.resetMain()

  fun browser(placePages: Boolean = true) = Browser(context, { Page(it, WebView(context)) }, placePages)

  suspend fun newPage(browser: Browser = browser()) = browser.newPage() as Page

  /** Waits in real time, since page events are emitted from background threads. */
  suspend fun <T> Deferred<T>.real(): T = withContext(Dispatchers.Default) { withTimeout(10_000) { await() } }

  /** Lets queued and background work run until the condition holds (runTest bounds the wait). */
  suspend fun until(condition: () -> Boolean) {
    while (!condition()) withContext(Dispatchers.Default) { delay(10) }
  }

  /** The data of the next event of this type. */
  fun Emitter<*>.next(type: Enum<*>) = CompletableDeferred<Any?>().also { d -> once(type) { d.complete(it.data) } }

  /** The data of the first event of a type that has no enum. */
  fun Emitter<*>.nextOf(type: String) = CompletableDeferred<Any?>().also { d -> on(type) { d.complete(it.data) } }
}
