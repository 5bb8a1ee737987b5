package financial.atomic.muppet.support2

import io.ktor.client.HttpClientConfig

class DefaultClientConfig : (HttpClientConfig<*>) -> Unit {
    override fun invoke(config: HttpClientConfig<*>) {
        // Redirects come back as answers instead of being followed.
        config.followRedirects = false
    }
}
