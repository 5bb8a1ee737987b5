/*
 * Supplies fixed log text reporting that a camera permission request was queued.
 */
package financial.atomic.muppet.support

internal object CameraRequestQueuedLog : () -> Any {

  override fun invoke(): String = "PermissionFragment.camera request=queued"
}
