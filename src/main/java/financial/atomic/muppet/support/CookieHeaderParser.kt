package financial.atomic.muppet.support

internal object CookieHeaderParser {
    // Group 2 is the name, group 4 the value; a cookie without "=" gets an empty value.
    private val COOKIE = Regex("(^|;\\s*)([^=;]+)(=([^;]*))?")

    /**
     * Splits a Cookie header such as "a=1; b=2" into name/value pairs, in order.
     */
    fun parse(header: String): List<Pair<String, String>> = COOKIE.findAll(header).map(MatchToPair).toList()
}
