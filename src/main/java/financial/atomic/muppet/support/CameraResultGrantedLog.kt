/*
 * Supplies fixed log text reporting that the camera permission result was granted.
 */
package financial.atomic.muppet.support

internal object CameraResultGrantedLog : () -> Any {

  override fun invoke(): String = "PermissionFragment.camera result=granted"
}
