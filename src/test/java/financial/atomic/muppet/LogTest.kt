/*
 * Unit tests, without Robolectric, of how AndroidLogBackend routes messages. configure returns a
 * configuration, initializationDebug queues messages against it, and setLogger binds the customer
 * MuppetLogger and replays the queue; without a logger, messages reach the fallback. Each test
 * resets the backend before and after, so the singleton's state does not leak between tests.
 */
package financial.atomic.muppet

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class LogTest {

  private val fallback = mutableListOf<String>()
  private val customer = mutableListOf<String>()
  private val logger = MuppetLogger { level, message -> customer += "$level $message" }

  @Before fun reset() {
    AndroidLogBackend.resetForTesting()
    AndroidLogBackend.fallback = { level, message -> fallback += "$level $message" }
  }

  @After fun restore() = AndroidLogBackend.resetForTesting()

  @Test
  fun debugModeDeliversBothLevelsToTheLoggerAndReplaysInitializationMessages() {
    val configuration = AndroidLogBackend.configure(true)
    AndroidLogBackend.initializationDebug(configuration) { "early" }
    AndroidLogBackend.setLogger(configuration, logger)
    Log.d { "debug" }
    Log.e { "error" }
    assertEquals(listOf("DEBUG [DEBUG] early", "DEBUG [DEBUG] debug", "ERROR [ERROR] error"), customer)
    assertEquals(emptyList<String>(), fallback)
  }

  @Test
  fun outsideDebugModeOnlyErrorsPassAndGoToTheFallback() {
    val configuration = AndroidLogBackend.configure(false)
    AndroidLogBackend.initializationDebug(configuration) { "early" }
    AndroidLogBackend.setLogger(configuration, logger)
    var built = false
    // Outside debug mode the message lambda must not even run, so debug messages cost nothing to
    // build.
    Log.d { built = true; "debug" }
    Log.e { "error" }
    assertEquals(false, built)
    assertEquals(emptyList<String>(), customer)
    assertEquals(listOf("ERROR [ERROR] error"), fallback)
  }

  @Test
  fun staleConfigurationIsIgnoredAndLoggerFailuresAreSwallowed() {
    val stale = AndroidLogBackend.configure(true)
    val current = AndroidLogBackend.configure(true)
    // Calls made with a superseded configuration are ignored, so the debug message reaches the
    // fallback; the throwing logger's failure is swallowed, and the error reaches neither list.
    AndroidLogBackend.setLogger(stale, logger)
    AndroidLogBackend.initializationDebug(stale) { "stale" }
    Log.d { "no logger yet" }
    AndroidLogBackend.setLogger(current) { _, _ -> throw IllegalStateException() }
    Log.e { "error" }
    assertEquals(emptyList<String>(), customer)
    assertEquals(listOf("DEBUG [DEBUG] no logger yet"), fallback)
  }
}
