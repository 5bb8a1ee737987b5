package financial.atomic.muppet.support

import financial.atomic.muppet.AtomicWebViewLayout

/** Schedules an update of the layout's back style. */
internal class BackStyleScheduler(
    private val webViewLayout: AtomicWebViewLayout,
) : () -> Unit {
    /** Schedules the layout's back style. */
    override fun invoke() {
        // This class applies no style itself; timing is left to backStyle.schedule().
        webViewLayout.backStyle.schedule()
    }
}
