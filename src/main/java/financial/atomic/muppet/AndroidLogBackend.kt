/*
 * Routes library log messages either to a customer-supplied logger or to the Android system log,
 * depending on a debug flag chosen at configuration. All state lives in one immutable snapshot
 * held in an AtomicReference, and every shown write to it happens under deliveryLock. configure
 * must come first: it returns a token that setLogger and initializationDebug compare by identity,
 * so calls carrying a token from an earlier configure are ignored. Initialization debug messages
 * logged before a logger is set are buffered and replayed by setLogger.
 */
package financial.atomic.muppet

import financial.atomic.muppet.support.PendingLog
import java.util.concurrent.atomic.AtomicReference

object AndroidLogBackend {
    private const val TAG = "Muppet"

    /**
     * Replaced as a whole rather than mutated, so one state.get() yields configuration, debug,
     * logger and pending from the same moment.
     */
    private data class LogState(
        val configuration: Configuration? = null,
        val debug: Boolean = false,
        val logger: MuppetLogger? = null,
        val pending: List<PendingLog> = emptyList(),
    )

    class Configuration internal constructor()

    private val state = AtomicReference(LogState())

    private val deliveryLock = Any()

    internal val debug: Boolean
        get() = state.get().debug

    /**
     * ERROR always passes, DEBUG only in debug mode, and any other level is dropped before its
     * message lambda runs.
     */
    private fun includes(logState: LogState, level: Log.Level): Boolean =
        when (level) {
            Log.Level.ERROR -> true
            Log.Level.DEBUG -> logState.debug
            else -> false
        }

    private fun customerLevel(level: Log.Level): MuppetLogLevel? =
        when (level) {
            Log.Level.ERROR -> MuppetLogLevel.ERROR
            Log.Level.DEBUG -> MuppetLogLevel.DEBUG
            else -> null
        }

    /**
     * Catching Throwable keeps a failing customer logger from breaking a replay loop or escaping
     * from log calls.
     */
    private fun emit(logger: MuppetLogger, pending: PendingLog) {
        try {
            logger.log(pending.level, pending.message)
        } catch (_: Throwable) {
            // Failures of the customer logger are ignored.
        }
    }

    private fun writeToAndroidLog(level: Log.Level, message: String) {
        if (level != Log.Level.ERROR) {
            return
        }

        android.util.Log.e(TAG, message)
    }

    /**
     * Volatile so a replaced fallback is seen by log on any thread; the default sends only ERROR
     * to android.util.Log.
     */
    @Volatile
    internal var fallback: (Log.Level, String) -> Unit = AndroidLogBackend::writeToAndroidLog

    internal fun resetForTesting() {
        synchronized(deliveryLock) {
            state.set(LogState())
            fallback = AndroidLogBackend::writeToAndroidLog
        }
    }

    fun configure(debug: Boolean): Configuration = synchronized(deliveryLock) {
        val configuration = Configuration()
        state.set(LogState(configuration = configuration, debug = debug))
        configuration
    }

    fun setLogger(configuration: Configuration, logger: MuppetLogger?) = synchronized(deliveryLock) {
        val current = state.get()
        if (current.configuration !== configuration) {
            return@synchronized
        }
        // Outside debug mode the logger is discarded, so log falls back and buffered messages are
        // never replayed.
        val effectiveLogger = if (current.debug) logger else null
        // Pending is cleared before replay, so an initializationDebug call made by the logger
        // during replay emits directly instead of re-buffering.
        val published = current.copy(logger = effectiveLogger, pending = emptyList())
        state.set(published)
        if (effectiveLogger != null) {
            for (pending in current.pending) {
                // Stop immediately if the logger replaces or disables the backend.
                if (state.get() !== published) {
                    return@synchronized
                }
                emit(effectiveLogger, pending)
            }
        }
    }

    fun initializationDebug(configuration: Configuration, block: () -> String) = synchronized(deliveryLock) {
        val current = state.get()
        if (current.configuration !== configuration || !current.debug) {
            return@synchronized
        }

        val pending = PendingLog(
            MuppetLogLevel.DEBUG,
            Log.format(Log.Level.DEBUG, block()),
        )
        val logger = current.logger
        if (logger == null) {
            // Each call appends, so two calls before setLogger are replayed in that order.
            state.set(current.copy(pending = current.pending + pending))
        } else {
            emit(logger, pending)
        }
    }

    @OptIn(InternalMuppetDebugApi::class)
    fun log(level: Log.Level, message: () -> String) = synchronized(deliveryLock) {
        val current = state.get()
        if (!includes(current, level)) {
            return@synchronized
        }

        val safeMessage = message()
        val customerLevel = customerLevel(level)
        val logger = current.logger
        // DEBUG in debug mode with a logger goes to the logger; without one it reaches fallback,
        // which drops it by default; ERROR with debug off goes to Log.e.
        if (!current.debug || customerLevel == null || logger == null) {
            fallback(level, safeMessage)
        } else {
            emit(logger, PendingLog(customerLevel, safeMessage))
        }
    }
}
