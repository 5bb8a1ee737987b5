/*
 * Builds the log message for a finished page request when invoked. For example, method "get" with
 * a null domain gives "method=GET domain=unknown" followed by the response status.
 */
package financial.atomic.muppet.support2

import financial.atomic.muppet.http.Response

class PageRequestFinishedLog(
    val method: String,
    val domain: String?,
    val response: Response,
) : () -> Any {
    override fun invoke(): Any {
        return "Page.request finished method=${method.uppercase()} domain=${domain ?: "unknown"} statusCode=${response.status}"
    }
}
