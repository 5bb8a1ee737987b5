package financial.atomic.muppet

import android.net.Uri
import financial.atomic.muppet.impl.Page.Event
import financial.atomic.muppet.support.PopupBlockedLog
import financial.atomic.muppet.support.relayHostBlocked

/**
 * Closes a popup whose host is blocked, and relays the blocked URI to the page that opened it.
 */
internal class HostBlockedHandler(private val popup: Page) : suspend (Emitter.Event<Any?>) -> Unit {
  override suspend fun invoke(event: Emitter.Event<Any?>) {
    Log.d(PopupBlockedLog)
    (popup.parent() as Page?)?.let { relayHostBlocked(it, event.data as Uri) }
    popup.close()
  }
}

/**
 * Once a popup starts loading, emits popup on the page that opened it and shows the popup.
 */
internal class PageStartedHandler(private val parent: Page, private val popup: Page) : suspend (Emitter.Event<Any?>) -> Unit {
  override suspend fun invoke(event: Emitter.Event<Any?>) {
    parent.emit(Event.popup, popup)
    popup.show()
  }
}
