/*
 * Builds a log line for a failed request interception from the uppercased HTTP method, the
 * normalized host (or unknown) and the exception's class name, leaving out the full URL.
 */
package financial.atomic.muppet.support

import android.webkit.WebResourceRequest
import financial.atomic.muppet.impl.normalizedHostOrNull

internal class InterceptFailedLog(
    private val request: WebResourceRequest,
    private val exception: Exception,
) : () -> String {
    override fun invoke(): String {
        val method = request.method.uppercase()
        val host = normalizedHostOrNull(request.url.toString()) ?: "unknown"
        return "Page.intercept failed method=$method domain=$host exception=${exception::class.simpleName ?: "unknown"}"
    }
}
