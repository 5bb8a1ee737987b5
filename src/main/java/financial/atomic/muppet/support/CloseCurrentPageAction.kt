/*
 * Wraps the layout's close-current-page request as a callable action taking no arguments.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.AtomicWebViewLayout

internal class CloseCurrentPageAction(
  private val layout: AtomicWebViewLayout
) : () -> Unit {

  override fun invoke(): Unit {
    layout.requestCloseCurrentPage()
  }
}
