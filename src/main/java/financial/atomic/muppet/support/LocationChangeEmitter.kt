package financial.atomic.muppet.support

import financial.atomic.muppet.Page

import kotlinx.coroutines.CoroutineScope

/** Emits a location-change event for the given URL. */
internal class LocationChangeEmitter(
    private val page: Page,
    private val url: String,
) : suspend (CoroutineScope) -> Unit {
    /** Emits the event and ignores its result. */
    override suspend fun invoke(scope: CoroutineScope) {
        // The event enum lives on the impl Page, which shares its simple name with the imported
        // Page.
        page.emit(financial.atomic.muppet.impl.Page.Event.locationchange, url)
    }
}
