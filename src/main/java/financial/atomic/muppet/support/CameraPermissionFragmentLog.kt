/*
 * Builds, only when invoked, the fixed log line for a camera request routed through the permission
 * fragment.
 */
package financial.atomic.muppet.support

internal object CameraPermissionFragmentLog : () -> Any {
  override fun invoke(): String = "Page.permission camera decision=request reason=permissionFragment"
}
