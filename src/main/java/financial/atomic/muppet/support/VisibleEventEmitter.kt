package financial.atomic.muppet.support

import financial.atomic.muppet.Page

import kotlinx.coroutines.CoroutineScope

/** Emits a visible event for the given URL. */
internal class VisibleEventEmitter(
    private val page: Page,
    private val url: String,
) : suspend (CoroutineScope) -> Unit {
    /** Emits the event and ignores its result. */
    override suspend fun invoke(scope: CoroutineScope) {
        // Matches the location-change emitter except for the event; emit's result is dropped.
        page.emit(financial.atomic.muppet.impl.Page.Event.visible, url)
    }
}
