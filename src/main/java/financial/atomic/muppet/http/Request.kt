package financial.atomic.muppet.http

/**
 * A request to load: its url and, when given, its headers.
 */
class Request(val url: String, val headers: Map<String, String>?)
