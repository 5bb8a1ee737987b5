/*
 * Suspending function object that asks the owning browser for a new page and returns it as the
 * interface Page type.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.Browser

internal class NewPageContinuation(private val owner: Browser) : suspend () -> financial.atomic.muppet.inter.Page<*> {
    override suspend fun invoke(): financial.atomic.muppet.inter.Page<*> = owner.newPage()
}
