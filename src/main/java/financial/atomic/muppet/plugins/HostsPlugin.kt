package financial.atomic.muppet.plugins

import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.URLProtocol

class HostsPluginConfig {
    internal var hosts: Set<String> = emptySet()

    /**
     * Hosts that may still be reached over plain http.
     */
    fun setAllowedHosts(set: Set<String>) {
        hosts = set
    }
}

object HostsPlugin {
    // A plain-http request is sent as https unless its host is allowed.
    private val PLUGIN = createClientPlugin("Hosts", ::HostsPluginConfig) {
        val allowed = pluginConfig.hosts
        onRequest { request, _ ->
            if (request.url.protocol == URLProtocol.HTTP && request.url.host !in allowed) {
                request.url.protocol = URLProtocol.HTTPS
            }
        }
    }

    fun plugin(): ClientPlugin<HostsPluginConfig> = PLUGIN
}
