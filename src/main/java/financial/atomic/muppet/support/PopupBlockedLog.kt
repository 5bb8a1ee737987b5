/*
 * Supplies the fixed log line recording that a blocked popup is closed.
 */
package financial.atomic.muppet.support

internal object PopupBlockedLog : () -> String {
    override fun invoke(): String = "Page.popup blocked action=close"
}
