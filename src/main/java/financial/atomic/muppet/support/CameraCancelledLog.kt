/*
 * Builds a camera cancellation log line carrying the given count and a destroyed reason.
 */
package financial.atomic.muppet.support

internal class CameraCancelledLog(private val count: Int) : () -> String {
    override fun invoke(): String = "PermissionFragment.camera cancelled count=$count reason=destroyed"
}
