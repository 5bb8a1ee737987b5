/*
 * Asks for the camera permission once for any number of waiting WebView permission requests. The
 * first request launches the system dialog, and later ones only join pending. The single result
 * grants video capture to, or denies, every request held at that moment. Requests still pending
 * when the fragment is destroyed are denied.
 */
package financial.atomic.muppet

import android.Manifest
import android.content.pm.PackageManager
import android.webkit.PermissionRequest
import androidx.fragment.app.Fragment
import financial.atomic.muppet.support.CameraCancelledLog
import financial.atomic.muppet.support.CameraDeniedLog
import financial.atomic.muppet.support.CameraRequestLaunchedLog
import financial.atomic.muppet.support.CameraRequestQueuedLog
import financial.atomic.muppet.support.CameraResultGrantedLog

/**
 * Asks the activity for the camera permission on behalf of pages. Requests that come while one is
 * asked wait for its answer, which they all share.
 */
class PermissionFragment : Fragment() {

  private val pending = mutableListOf<PermissionRequest>()

  fun requestCameraPermission(request: PermissionRequest) {
    pending.add(request)
    // Only the first request of a batch opens the dialog; the rest wait for its answer.
    if (pending.size > 1) {
      Log.d(CameraRequestQueuedLog)
      return
    }
    Log.d(CameraRequestLaunchedLog)
    requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    if (requestCode != CAMERA_REQUEST) return
    // Copied and cleared before answering, so the next request opens a fresh dialog.
    val requests = pending.toList()
    pending.clear()
    // An empty grantResults, as when the request is interrupted, counts as denied.
    if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
      Log.d(CameraResultGrantedLog)
      requests.forEach { it.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) }
    } else {
      Log.d(CameraDeniedLog)
      requests.forEach { it.deny() }
    }
  }

  override fun onDestroy() {
    if (pending.isNotEmpty()) {
      Log.d(CameraCancelledLog(pending.size))
      pending.forEach { it.deny() }
      pending.clear()
    }
    super.onDestroy()
  }

  private companion object {
    const val CAMERA_REQUEST = 4201
  }
}
