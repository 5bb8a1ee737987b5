/*
 * Forwards a URI to the page as a hostblocked event, with the same body as emitHostBlocked.
 */
package financial.atomic.muppet.support

import android.net.Uri

import financial.atomic.muppet.Page
import financial.atomic.muppet.impl.Page.Event

internal suspend fun relayHostBlocked(
  page: Page,
  uri: Uri,
): Unit {
  page.emit(Event.hostblocked, uri)
}
