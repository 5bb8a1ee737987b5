/*
 * Emits one named event with string data on the given page when invoked.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.Page

internal class EmitEventAction(
    private val page: Page,
    private val name: String,
    private val data: String
) {
    suspend operator fun invoke() {
        page.emit(name, data)
    }
}
