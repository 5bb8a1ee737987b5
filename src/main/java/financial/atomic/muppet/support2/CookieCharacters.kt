/*
 * Marks characters as unsafe in a raw cookie value: any whitespace, any control code below 0x20,
 * and semicolon, comma or double quote.
 */
package financial.atomic.muppet.support2

object CookieCharacters {
    private val SEPARATORS = setOf(';', ',', '"')
    private fun isCookieDelimiterOrControl(c: Char): Boolean = c.isWhitespace() || c.code < 0x20 || c in SEPARATORS
    fun isCookieUnsafe(c: Char): Boolean {
        return isCookieDelimiterOrControl(c)
    }
}
