/*
 * Coroutine body that enforces a navigation timeout: after waiting timeoutMs it tries to settle
 * the shared deferred with false, and it reports a goto timeout failure on the page only if that
 * attempt wins.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.Page
import financial.atomic.muppet.impl.OperationFailure
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class GotoTimeoutCoroutine(
    private val timeoutMs: Long,
    private val deferred: CompletableDeferred<Boolean>,
    private val page: Page,
    private val domain: String?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the scope is cancelled during this wait, delay throws and the deferred is left
        // untouched.
        delay(timeoutMs)
        // complete returns false when navigation already settled the deferred, so a load that ends
        // at 3000 ms under a 5000 ms timeout reports nothing.
        if (deferred.complete(false)) {
            page.emitOperationFailure(
                OperationFailure(
                    operation = OperationFailure.Operation.goto_,
                    kind = OperationFailure.Kind.timeout,
                    domain = domain,
                    timeoutMs = timeoutMs,
                ),
            )
        }
    }
}
