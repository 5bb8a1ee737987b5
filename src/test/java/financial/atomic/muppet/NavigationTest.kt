/*
 * Robolectric tests of how a Page decides URL navigations and camera permission requests on a real
 * FragmentActivity. handleUrlNavigation returns true when the page takes the URL over, by handing
 * it to another app or blocking and reporting it, and false when the WebView should load it.
 * Hand-offs are read back as the shadow activity's next started intent. Popups made through
 * onCreateWindow become pages of the same browser. The camera test answers the platform permission
 * dialog by dispatching the result the activity would receive.
 */
package financial.atomic.muppet

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.PermissionRequest
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import financial.atomic.muppet.impl.Page.Event as PageEvent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NavigationTest : RobolectricCase() {

  private val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
  private val activity = controller.get()

  /**
   * The WebView and browser use the activity, so started intents and the permission fragment land
   * on it.
   */
  private suspend fun activityPage() = Browser(activity, { Page(it, WebView(activity)) }, true).newPage() as Page

  /**
   * Consumes the next started intent; null means nothing was started since the last call.
   */
  private fun started(): Intent? = shadowOf(activity).nextStartedActivity

  @Test
  fun schemesAreHandedOffOrBlocked() = runTest {
    val page = activityPage()
    // mailto is handed off with ACTION_VIEW, and tel with ACTION_DIAL.
    assertTrue(page.handleUrlNavigation(Uri.parse("mailto:a@b.example")))
    assertEquals(Intent.ACTION_VIEW to "mailto:a@b.example", started()!!.let { it.action to it.dataString })
    assertTrue(page.handleUrlNavigation(Uri.parse("tel:123")))
    assertEquals(Intent.ACTION_DIAL, started()!!.action)

    val intentLink = Uri.parse("intent://app.example/open#Intent;scheme=https;package=app.example;end")
    // intentBlocked has no enum, so nextOf subscribes by string; without an allow list the intent
    // link is blocked and nothing starts.
    val intentBlocked = page.nextOf("intentBlocked")
    assertTrue(page.handleUrlNavigation(intentLink))
    assertEquals(intentLink.toString(), intentBlocked.real())
    assertNull(started())
    page.setIntentAllowList(listOf("app.example"))
    // Once its package is allowed, the link starts with that package as its target.
    assertTrue(page.handleUrlNavigation(intentLink))
    assertEquals("app.example", started()!!.`package`)
    // A component named in the link is dropped and BROWSABLE is added, so the link cannot pick a
    // specific activity.
    assertTrue(page.handleUrlNavigation(Uri.parse("intent://app.example/open#Intent;scheme=https;component=app.example/.Private;end")))
    assertEquals(null to true, started()!!.let { it.component to it.hasCategory(Intent.CATEGORY_BROWSABLE) })

    val schemeBlocked = page.nextOf("schemeBlocked")
    // A scheme the page does not hand off is blocked and reported with the full url.
    assertTrue(page.handleUrlNavigation(Uri.parse("ftp://files.example/")))
    assertEquals("ftp://files.example/", schemeBlocked.real())

    shadowOf(activity.application).checkActivities(true) // no app handles mail or calls: the page goes on
    assertTrue(page.handleUrlNavigation(Uri.parse("mailto:a@b.example")))
    assertTrue(page.handleUrlNavigation(Uri.parse("tel:123")))
  }

  @Test
  fun webLinksFollowAppLinksDenyAndAllowLists() = runTest {
    val page = activityPage()
    // With no lists set, a plain web link is left to the WebView.
    assertFalse(page.handleUrlNavigation(Uri.parse("https://any.example/")))

    page.setIntentAllowList(listOf("app.example"))
    // A subdomain of an allowed app host is handed off with FLAG_ACTIVITY_REQUIRE_NON_BROWSER, so
    // only a non-browser app can take it.
    assertTrue(page.handleUrlNavigation(Uri.parse("https://shop.app.example/item")))
    assertTrue(started()!!.flags and Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER != 0)
    page.clearIntentAllowList()

    // Deny entries match case-insensitively inside the url, so BANK catches mybank.example.
    page.setUrlDenyList(listOf("BANK"))
    val denied = page.nextOf("urlDenied")
    assertTrue(page.handleUrlNavigation(Uri.parse("https://mybank.example/login")))
    assertEquals("https://mybank.example/login", denied.real())
    page.clearUrlDenyList()

    // The host allow list admits the host and its subdomains, but not xa.example, which merely
    // ends with the same letters.
    page.setHostAllowList(listOf("a.example"))
    assertFalse(page.handleUrlNavigation(Uri.parse("https://a.example/")))
    assertFalse(page.handleUrlNavigation(Uri.parse("https://www.a.example/")))
    val blocked = page.next(PageEvent.hostblocked)
    assertTrue(page.handleUrlNavigation(Uri.parse("https://xa.example/")))
    assertEquals(Uri.parse("https://xa.example/"), blocked.real())
    assertNull(started())
  }

  @Test
  fun blockedPopupIsClosedAndReportedToItsOpener() = runTest {
    val page = activityPage()
    // The transport carries the popup's WebView back to the engine; the message targets the main
    // looper.
    val transport = page.view().WebViewTransport()
    shadowOf(page.view()).webChromeClient.onCreateWindow(page.view(), false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport))
    // The popup is created asynchronously, so the test waits until the browser holds a second
    // page.
    until { page.browser().pages().size == 2 }
    val popup = page.browser().pages()[1] as Page
    popup.setHostAllowList(listOf("a.example"))
    val relayed = page.next(PageEvent.hostblocked)
    val closed = popup.next(PageEvent.closed)
    // A blocked navigation in a popup is relayed to its opener as hostblocked, and the popup
    // closes.
    popup.handleUrlNavigation(Uri.parse("https://tracker.example/"))
    assertEquals(Uri.parse("https://tracker.example/"), relayed.real())
    closed.real()
    assertEquals(listOf(page), page.browser().pages())
  }

  /**
   * A stub permission request for one resource that records how it was answered.
   */
  class CameraRequest(private val wanted: String) : PermissionRequest() {
    var answer: String? = null
    override fun getOrigin(): Uri = Uri.EMPTY
    override fun getResources() = arrayOf(wanted)
    override fun grant(resources: Array<String>) { answer = "grant:" + resources.joinToString() }
    override fun deny() { answer = "deny" }
  }

  /** Answers the last permission request the way the platform does. */
  private fun answerCamera(result: Int) {
    // Builds the result intent the platform permission screen returns and dispatches it under the
    // request's code, as if the user had answered.
    val asked = shadowOf(activity).lastRequestedPermission
    val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
      .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result))
    shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, answer)
  }

  @Test
  fun cameraIsGrantedWhenHeldAskedForOtherwiseAndOtherResourcesDenied() = runTest {
    val page = activityPage()
    val chrome = shadowOf(page.view()).webChromeClient
    // A request for a resource other than the camera is denied at once, without asking.
    val audio = CameraRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE).also { chrome.onPermissionRequest(it) }
    assertEquals("deny", audio.answer)

    val first = CameraRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE).also { chrome.onPermissionRequest(it) }
    // A second camera request made while the first is pending waits for the same answer.
    val second = CameraRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE).also { chrome.onPermissionRequest(it) }
    assertArrayEquals(arrayOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions)
    assertNull(first.answer)
    // Denial answers every waiting request with deny.
    answerCamera(PackageManager.PERMISSION_DENIED)
    assertEquals(listOf("deny", "deny"), listOf(first.answer, second.answer))

    val third = CameraRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE).also { chrome.onPermissionRequest(it) }
    answerCamera(PackageManager.PERMISSION_GRANTED)
    assertEquals("grant:" + PermissionRequest.RESOURCE_VIDEO_CAPTURE, third.answer)
    // A request still waiting when the activity is destroyed is denied; the fragment checked is
    // the one the page registered under the PermissionFragment tag.
    val pending = CameraRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE).also { chrome.onPermissionRequest(it) }
    assertSame(page.getPermissionFragment(), activity.supportFragmentManager.findFragmentByTag("PermissionFragment"))
    controller.destroy()
    assertEquals("deny", pending.answer)

    shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
    // Once the permission is held, requests are granted without asking.
    val held = CameraRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE).also { chrome.onPermissionRequest(it) }
    assertEquals("grant:" + PermissionRequest.RESOURCE_VIDEO_CAPTURE, held.answer)
  }
}
