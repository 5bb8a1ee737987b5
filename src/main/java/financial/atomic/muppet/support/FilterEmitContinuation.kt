/*
 * Function object that hands each value to the owning filter's emit.
 */
package financial.atomic.muppet.support

internal class FilterEmitContinuation(private val owner: EventTypeFilter) : suspend (Any) -> Unit {
    override suspend fun invoke(value: Any): Unit = owner.emit(value)
}
