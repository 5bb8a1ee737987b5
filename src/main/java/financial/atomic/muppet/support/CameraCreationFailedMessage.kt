/*
 * Lazily builds a log line for a camera fragment that could not be created, naming only the
 * exception class, or "unknown" when it has no simple name.
 */
package financial.atomic.muppet.support

internal class CameraCreationFailedMessage(private val exception: Exception) : () -> Any {
    override fun invoke(): String =
        "Page.permission camera decision=unavailable reason=fragmentCreationFailed exception=${exception::class.simpleName ?: "unknown"}"
}
