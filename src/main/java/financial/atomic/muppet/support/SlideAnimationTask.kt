/*
 * Slides a page's view horizontally. Hiding sets its x to its own width at once, with no
 * animation. Showing animates translationX back to zero over 250 ms and suspends until the
 * animation ends.
 */
package financial.atomic.muppet.support

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.animation.AccelerateDecelerateInterpolator

import financial.atomic.muppet.Page

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal suspend fun slideWebView(
  page: Page,
  show: Boolean,
): Unit {
  val targetView = page.view()

  if (!show) {
    // Move off-screen without animation
    targetView.x = targetView.width.toFloat()
    return
  }

  val animator = targetView.animate().setDuration(250).setInterpolator(
    AccelerateDecelerateInterpolator()
  )
  animator.translationX(0f)

  suspendCoroutine<Unit> { continuation ->
    animator.setListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // The view's animator is shared, so the listener is removed here to keep a later animation
        // from resuming this continuation a second time.
        animator.setListener(null)
        continuation.resume(Unit)
      }
    })
    animator.start()
  }
}
