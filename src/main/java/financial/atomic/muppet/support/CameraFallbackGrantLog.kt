/*
 * Fixed log text for granting camera access without app permission or permission fragment.
 */
package financial.atomic.muppet.support

internal object CameraFallbackGrantLog : () -> Any {

  override fun invoke(): String = "Page.permission camera decision=grant reason=fallback"
}
