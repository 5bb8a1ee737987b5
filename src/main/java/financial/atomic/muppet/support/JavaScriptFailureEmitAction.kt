/*
 * Reports a JavaScript failure during evaluate to the page as an operation failure.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.Page
import financial.atomic.muppet.impl.OperationFailure
import financial.atomic.muppet.impl.normalizedHostOrNull

internal class JavaScriptFailureEmitAction(
    private val page: Page
) {
    suspend operator fun invoke() {
        // The domain is what normalizedHostOrNull returns for the WebView's current URL, so the
        // report does not carry the full address.
        page.emitOperationFailure(
            OperationFailure(
                operation = OperationFailure.Operation.evaluate,
                kind = OperationFailure.Kind.javaScript,
                domain = normalizedHostOrNull(page._wv.url)
            )
        )
    }
}
