/*
 * Lazily builds the log line for a started page request, in the () -> Any form that Log.d accepts.
 */
package financial.atomic.muppet.support2

class RequestLog(
    val method: String,
    val domain: String?,
    val followRedirects: Boolean,
) : () -> Any {
    override fun invoke(): Any {
        // Logs only the uppercased method (e.g. "post" becomes "POST") and the host, never the
        // URL; a null domain shows as unknown.
        return "Page.request started method=${method.uppercase()} domain=${domain ?: "unknown"} followRedirects=$followRedirects"
    }
}
