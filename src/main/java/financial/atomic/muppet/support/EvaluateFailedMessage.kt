/*
 * Lazily builds a log line for a failed evaluate call, identified by its handle.
 */
package financial.atomic.muppet.support

internal class EvaluateFailedMessage(private val handle: Int) : () -> Any {

    override fun invoke(): String = "Page.evaluate failed handle=$handle"
}
