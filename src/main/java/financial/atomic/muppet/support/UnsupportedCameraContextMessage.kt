/*
 * Lazily returns a fixed log line for the camera being unavailable in an unsupported context.
 */
package financial.atomic.muppet.support

internal object UnsupportedCameraContextMessage : () -> Any {
    override fun invoke(): String = "Page.permission camera decision=unavailable reason=unsupportedContext"
}
