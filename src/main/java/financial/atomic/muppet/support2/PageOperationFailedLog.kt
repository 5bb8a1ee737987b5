/*
 * Builds the log message for a failed page operation when invoked, embedding the failure's JSON
 * form.
 */
package financial.atomic.muppet.support2

import financial.atomic.muppet.impl.OperationFailure

class PageOperationFailedLog(
    val failure: OperationFailure,
) : () -> Any {
    override fun invoke(): Any {
        return "Page.operationFailed ${failure.toJson()}"
    }
}
