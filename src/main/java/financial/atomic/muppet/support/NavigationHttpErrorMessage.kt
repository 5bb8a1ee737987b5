/*
 * Lazily builds a log line for an HTTP error during navigation, with the error text and the status
 * code.
 */
package financial.atomic.muppet.support

import android.webkit.WebResourceRequest

import financial.atomic.muppet.impl.normalizedHostOrNull

internal class NavigationHttpErrorMessage(
    private val error: String,
    private val statusCode: Int,
    private val request: WebResourceRequest
) : () -> Any {

    /**
     * Only the normalized host of the request URL is logged, and "unknown" takes its place when
     * normalizedHostOrNull returns null.
     */
    override fun invoke(): String =
        "Page.navigation failed error=$error statusCode=$statusCode domain=${normalizedHostOrNull(request.url.toString()) ?: "unknown"}"
}
