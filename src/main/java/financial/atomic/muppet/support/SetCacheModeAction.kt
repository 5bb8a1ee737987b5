/*
 * Coroutine body that sets the page's web view to WebSettings.LOAD_NO_CACHE, so it skips the cache
 * and loads from the network.
 */
package financial.atomic.muppet.support

import android.webkit.WebSettings
import financial.atomic.muppet.Page
import kotlinx.coroutines.CoroutineScope

internal class SetCacheModeAction(private val page: Page) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        page._wv.settings.cacheMode = WebSettings.LOAD_NO_CACHE
    }
}
