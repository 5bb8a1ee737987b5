/*
 * Builds the fixed log line for a camera grant that rests on an existing permission.
 */
package financial.atomic.muppet.support

internal object CameraAlreadyGrantedLog : () -> String {
    override fun invoke(): String = "Page.permission camera decision=grant reason=alreadyGranted"
}
