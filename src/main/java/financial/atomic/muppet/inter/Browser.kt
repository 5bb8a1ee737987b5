/*
 * Declares what a browser offers: event handlers, a handle, page creation by default or from
 * either form of page factory, its list of pages and closing; Factory makes one for a manager.
 */
package financial.atomic.muppet.inter

import financial.atomic.muppet.Emitter

/**
 * A browser holding pages.
 */
interface Browser<T> {

  /**
   * Makes a browser for a manager.
   */
  fun interface Factory<T> {

    fun create(): Browser<T>
  }

  fun on(type: Enum<*>, handler: suspend (Emitter.Event<Any?>) -> Unit)

  fun handle(): String

  suspend fun newPage(): Page<out T>

  suspend fun newPage(factory: (Browser<T>) -> Page<out T>): Page<out T>

  suspend fun newPage(factory: Page.Factory<T>): Page<out T>

  fun pages(): List<Page<T>>

  suspend fun close()
}
