/*
 * Lazily returns a fixed log line for the camera being unavailable because fragment state was
 * already saved.
 */
package financial.atomic.muppet.support

internal object CameraStateSavedMessage : () -> Any {
    override fun invoke(): String = "Page.permission camera decision=unavailable reason=fragmentStateSaved"
}
