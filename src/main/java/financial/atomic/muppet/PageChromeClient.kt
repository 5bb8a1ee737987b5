package financial.atomic.muppet

import android.Manifest
import android.content.pm.PackageManager
import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.core.content.ContextCompat

import financial.atomic.muppet.impl.Page.Event
import financial.atomic.muppet.support.CameraAlreadyGrantedLog
import financial.atomic.muppet.support.CameraFallbackGrantLog
import financial.atomic.muppet.support.CameraPermissionFragmentLog
import financial.atomic.muppet.support.CloseAction
import financial.atomic.muppet.support.ConsoleMessageAction
import financial.atomic.muppet.support.PermissionDeniedLog
import financial.atomic.muppet.support.PopupCreatedLog
import financial.atomic.muppet.support.PopupRequestedLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles Chrome client events for WebView, such as console messages, window management, and permission requests.
 *
 */
class PageChromeClient(internal val page: Page) : WebChromeClient() {

  /**
   * Asynchronously processes console messages from the WebView.
   *
   */
  override fun onConsoleMessage(message: ConsoleMessage): Boolean {
    page._scope.launch { ConsoleMessageAction(page, message)() }
    return super.onConsoleMessage(message)
  }

  /**
   * Asynchronously handles the closing of the WebView window.
   *
   */
  override fun onCloseWindow(window: WebView?) {
    page._scope.launch { CloseAction(page)() }
    super.onCloseWindow(window)
  }

  /**
   * Asynchronously sends the loading progress of the current page.
   *
   */
  override fun onProgressChanged(view: WebView?, progress: Int) {
    page._scope.launch { page.emit(Event.progress, "$progress") }
    super.onProgressChanged(view, progress)
  }

  /**
   * Handles creation of a new WebView window, typically triggered by popups.
   *
   * @param view The WebView requesting the new window
   * @param isDialog Whether the new window is a dialog
   * @param isUserGesture Whether the new window was created due to a user gesture
   * @param resultMsg Message containing the new WebView transport
   * @return True if the window creation was handled, false otherwise
   */
  override fun onCreateWindow(
    view: WebView?,
    isDialog: Boolean,
    isUserGesture: Boolean,
    resultMsg: Message?,
  ): Boolean {

    // Don't do anything if view or resultMsg is null
    if (view == null || resultMsg == null) return false

    Log.d(PopupRequestedLog(isDialog, isUserGesture))

    page._scope.launch(Dispatchers.Main) {
      val newPage = page.browser.newPage() as Page

      newPage._parent = page
      newPage.setUserAgent(page.userAgent())

      newPage.once(Event.hostblocked, HostBlockedHandler(newPage))
      newPage.once(Event.started, PageStartedHandler(page, newPage))


      val transport = resultMsg.obj as WebView.WebViewTransport?
      transport?.setWebView(newPage.view())
      resultMsg.sendToTarget()

      Log.d(PopupCreatedLog(newPage))
    }


    return true
  }

  /**
   * Handles permission requests from the WebView, such as camera access.
   *
   * @param request The permission request to process
   */
  override fun onPermissionRequest(request: PermissionRequest?) {
    val req = request ?: return

    val resources = req.resources

    if (resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
      val hasCameraPermission = ContextCompat.checkSelfPermission(
        page._wv.context,
        Manifest.permission.CAMERA
      ) == PackageManager.PERMISSION_GRANTED

      if (hasCameraPermission) {
        Log.d(CameraAlreadyGrantedLog)
        req.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
        return
      }

      val fragment = page.getPermissionFragment()
      if (fragment != null) {
        Log.d(CameraPermissionFragmentLog)
        fragment.requestCameraPermission(req)
        return
      }

      Log.d(CameraFallbackGrantLog)
      req.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
      return
    }

    // Deny any unsupported resource request
    Log.d(PermissionDeniedLog(req))
    req.deny()
  }

}
