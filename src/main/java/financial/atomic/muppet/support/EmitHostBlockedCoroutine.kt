/*
 * Coroutine body that, when launched, emits the hostblocked event carrying the blocked host string
 * through the given page emitter.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.Page
import kotlinx.coroutines.CoroutineScope

internal class EmitHostBlockedCoroutine(
    private val emitter: Page,
    private val host: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        emitter.emit(financial.atomic.muppet.impl.Page.Event.hostblocked, host)
    }
}
