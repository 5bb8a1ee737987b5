/*
 * Builds a redirect log line from an OkHttp response, logging its status code, the host being
 * redirected from and the host of the follow-up request. Each host is reduced through
 * normalizedHostOrNull with unknown as the fallback, so paths and queries never appear.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.http.Request
import financial.atomic.muppet.impl.normalizedHostOrNull
import okhttp3.Response

internal class RedirectLog(
    private val response: Response,
    private val sourceUrl: String,
    private val request: Request,
) : () -> String {
    override fun invoke(): String {
        val sourceDomain = normalizedHostOrNull(sourceUrl) ?: "unknown"
        val targetDomain = normalizedHostOrNull(request.url) ?: "unknown"
        return "Page.intercept redirect statusCode=${response.code} sourceDomain=$sourceDomain targetDomain=$targetDomain"
    }
}
