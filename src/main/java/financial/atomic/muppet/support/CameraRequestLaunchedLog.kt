/*
 * Supplies fixed log text reporting that a camera permission request was launched.
 */
package financial.atomic.muppet.support

internal object CameraRequestLaunchedLog : () -> Any {

  override fun invoke(): String = "PermissionFragment.camera request=launched"
}
