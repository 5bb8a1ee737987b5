/*
 * Lazily returns a fixed log line for when no non-browser app can take the link.
 */
package financial.atomic.muppet.support

internal object AppLinkNoHandlerMessage : () -> Any {
    override fun invoke(): String =
        "Page.navigation appLinkHandoff decision=none reason=noNonBrowserHandler"
}
