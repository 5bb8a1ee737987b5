package financial.atomic.muppet.support

import financial.atomic.muppet.AndroidLogBackend

internal object DebugFlags {

    /**
     * The debug flag of the current AndroidLogBackend configuration.
     */
    fun isDebug(): Boolean = AndroidLogBackend.debug
}
