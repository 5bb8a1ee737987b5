package financial.atomic.muppet

import financial.atomic.muppet.support.CoroutineFailedLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext

/**
 * The context element every launch adds: an uncaught failure is logged instead of crashing.
 */
object CoroutineContexts {

  private val handler = CoroutineExceptionHandler { _, exception -> Log.e(CoroutineFailedLog(exception)) }

  fun shared(): CoroutineContext = handler
}
