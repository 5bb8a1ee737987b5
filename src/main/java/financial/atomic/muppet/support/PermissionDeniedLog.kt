/*
 * Log text for denying an unsupported permission request, reporting only how many resources it
 * asked for.
 */
package financial.atomic.muppet.support

import android.webkit.PermissionRequest

internal class PermissionDeniedLog(
  private val request: PermissionRequest
) : () -> Any {

  override fun invoke(): String =
    "Page.permission unsupported decision=deny resourceCount=${request.resources.size}"
}
