package financial.atomic.muppet

import financial.atomic.muppet.support.EventTypeFilter
import financial.atomic.muppet.support.FilterEmitContinuation
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.FlowCollector

/**
 * Delivers named events to the handlers registered for them, in registration order.
 */
open class Emitter<T> {

  /**
   * An event: its type (an enum event's name) and its data.
   */
  class Event<T>(val type: String, val data: T)

  private val listeners = CopyOnWriteArrayList<FilterEmitContinuation>()

  /**
   * Register a handler; it is in place when this returns.
   */
  fun on(type: String, handler: suspend (Event<Any?>) -> Unit) {

    listeners.add(FilterEmitContinuation(EventTypeFilter(EventHandlerCollector(handler), type)))
  }

  fun on(type: Enum<*>, handler: suspend (Event<Any?>) -> Unit) = on(type.name, handler)

  /**
   * Register a handler that is removed before it first runs.
   */
  fun once(type: Enum<*>, handler: suspend (Event<Any?>) -> Unit) {

    lateinit var listener: FilterEmitContinuation
    listener = FilterEmitContinuation(EventTypeFilter(EventHandlerCollector { if (listeners.remove(listener)) handler(it) }, type.name))
    listeners.add(listener)
  }

  suspend fun emit(type: String, data: T?) {

    val event = Event(type, data)
    for (listener in listeners) listener(event)
  }

  suspend fun emit(type: Enum<*>, data: T?) = emit(type.name, data)

  private class EventHandlerCollector(private val handler: suspend (Event<Any?>) -> Unit) : FlowCollector<Any> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any) = handler(value as Event<Any?>)
  }
}
