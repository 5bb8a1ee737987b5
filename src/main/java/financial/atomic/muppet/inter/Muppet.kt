package financial.atomic.muppet.inter

/**
 * A browser manager.
 */
interface Muppet<T> {

  /**
   * Launch a browser made by the factory.
   */
  fun launch(factory: Browser.Factory<T>): Browser<T>

  /**
   * Retrieve a page of any launched browser by its identifier.
   */
  fun getPage(handle: String): Page<T>?

  /**
   * Launch a browser and add an existing page to it.
   */
  fun inject(page: Page<out T>, factory: Browser.Factory<T>): Browser<T>
}
