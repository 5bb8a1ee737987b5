/*
 * Builds log text for a failed data directory suffix setting, naming only the exception class.
 */
package financial.atomic.muppet.support

internal class DataDirectorySuffixFailureLog(
  private val exception: IllegalStateException
) : () -> Any {

  override fun invoke(): String {
    return "WebView.setDataDirectorySuffix failed: exception=" +
      exception.javaClass.simpleName
  }
}
