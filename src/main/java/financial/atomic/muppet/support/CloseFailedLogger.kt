package financial.atomic.muppet.support

import java.io.IOException

/** Builds the log message for a close that failed during Page.parse. */
internal class CloseFailedLogger(
    private val exception: IOException,
) : () -> Any? {
    /** Retains only the diagnostic exception class name, never its message or stack trace. */
    override fun invoke(): Any? {
        // simpleName is null for anonymous or local classes, so "unknown" stands in for them.
        val name = exception::class.simpleName ?: "unknown"
        return "Page.parse closeFailed exception=$name"
    }
}
