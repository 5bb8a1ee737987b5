package financial.atomic.muppet.support2

import io.ktor.http.Cookie
import io.ktor.http.CookieEncoding

object CookieEncodingNormalizer : (Cookie) -> Cookie {
    // Raw values are unquoted into DQUOTES, or switched to URI encoding when they hold characters unsafe in a raw cookie.
    override fun invoke(cookie: Cookie): Cookie {
        var value = cookie.value
        var encoding = cookie.encoding
        // Non-RAW cookies come back as an unchanged copy.
        if (CookieEncoding.RAW == cookie.encoding) {
            if (cookie.value.startsWith("\"") && cookie.value.endsWith("\"")) {
                // "\"abc\"" becomes abc with DQUOTES; a lone quote becomes an empty value.
                value = cookie.value.drop(1).dropLast(1)
                // An inner quote, as in "\"a\"b\"", forces URI_ENCODING.
                encoding = if (value.contains("\"")) CookieEncoding.URI_ENCODING else CookieEncoding.DQUOTES
            }
            else if (value.any { CookieCharacters.isCookieUnsafe(it) }) {
                encoding = CookieEncoding.URI_ENCODING
            }
        }
        return cookie.copy(value = value, encoding = encoding)
    }
}
