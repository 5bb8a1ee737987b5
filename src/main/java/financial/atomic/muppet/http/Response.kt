package financial.atomic.muppet.http

/**
 * An answer read whole: status code, headers by name, and the body as text.
 */
class Response(val status: Int, val headers: Map<String, List<String>>, val body: String)
