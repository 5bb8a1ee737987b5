package financial.atomic.muppet

/**
 * Receives the library's log messages in debug mode, see [AndroidLogBackend.setLogger].
 */
fun interface MuppetLogger {

  fun log(level: MuppetLogLevel, message: String)
}

enum class MuppetLogLevel {

  DEBUG,
  ERROR
}

/**
 * Marks debug API that is internal to the library.
 */
@RequiresOptIn
annotation class InternalMuppetDebugApi
