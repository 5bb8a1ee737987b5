/*
 * Log text for a goto rejected as an invalid URL, naming only the exception class.
 */
package financial.atomic.muppet.support

internal class PageGotoRejectedLog(
  private val exception: Exception
) : () -> Any {

  override fun invoke(): String {
    val exceptionClass: String = exception::class.simpleName ?: "unknown"
    return "Page.goto rejected kind=invalidUrl exception=$exceptionClass"
  }
}
