/*
 * Log text for a failed page parse, naming only the exception class, or unknown when simpleName is
 * null.
 */
package financial.atomic.muppet.support

import java.io.IOException

internal class PageParseFailedLog(private val exception: IOException) : () -> Any {

  override fun invoke(): String {
    val exceptionClass: String = exception::class.simpleName ?: "unknown"
    return "Page.parse failed exception=$exceptionClass"
  }
}
