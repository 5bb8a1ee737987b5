/*
 * Wraps a flow collector so that only events whose type equals the given string are passed on, and
 * all others are dropped.
 */
package financial.atomic.muppet.support

import financial.atomic.muppet.Emitter
import kotlinx.coroutines.flow.FlowCollector

internal class EventTypeFilter(
    private val collector: FlowCollector<Any>,
    private val type: String,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // Every value must be an Emitter.Event, and any other value throws ClassCastException
        // here.
        val event = value as Emitter.Event<*>
        if (type == event.type) collector.emit(value)
    }
}
