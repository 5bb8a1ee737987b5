/*
 * Turns a regex match into a pair of its second and fourth groups, using empty strings for groups
 * that did not take part.
 */
package financial.atomic.muppet.support

import kotlin.text.MatchResult

internal object MatchToPair : (MatchResult) -> Pair<String, String> {
    override fun invoke(result: MatchResult): Pair<String, String> = result.groups[2]?.value.orEmpty() to result.groups[4]?.value.orEmpty()
}
