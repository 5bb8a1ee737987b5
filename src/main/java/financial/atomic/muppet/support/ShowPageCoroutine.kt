/*
 * Coroutine body that calls show on the given page once the launching scope runs it.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.inter.Page
import kotlinx.coroutines.CoroutineScope

internal class ShowPageCoroutine(private val page: Page<*>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        page.show()
    }
}
