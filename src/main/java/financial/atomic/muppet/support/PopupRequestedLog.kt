/*
 * Builds a popup-request log line recording whether the popup is a dialog and whether a user
 * gesture triggered it.
 */
package financial.atomic.muppet.support

internal class PopupRequestedLog(
    private val isDialog: Boolean,
    private val isUserGesture: Boolean,
) : () -> String {
    override fun invoke(): String = "Page.popup requested isDialog=$isDialog isUserGesture=$isUserGesture"
}
