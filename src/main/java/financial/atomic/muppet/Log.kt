package financial.atomic.muppet

/**
 * The library's log, delivered through [AndroidLogBackend]. Messages are built only when their
 * level passes.
 */
object Log {

  enum class Level {

    DEBUG,
    ERROR
  }

  fun d(message: () -> Any?) = AndroidLogBackend.log(Level.DEBUG) { format(Level.DEBUG, message().toString()) }

  fun e(message: () -> Any?) = AndroidLogBackend.log(Level.ERROR) { format(Level.ERROR, message().toString()) }

  fun format(level: Level, message: String) = "[${level.name}] $message"
}
