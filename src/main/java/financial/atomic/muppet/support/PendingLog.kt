package financial.atomic.muppet.support

import financial.atomic.muppet.MuppetLogLevel

/**
 * A log message waiting for, or handed to, the customer logger.
 */
internal data class PendingLog(val level: MuppetLogLevel, val message: String)
