/*
 * Sets the hosts plugin's allowed hosts to only "localhost" when DebugFlags reports debug, and to
 * an empty set otherwise.
 */
package financial.atomic.muppet.support2

import financial.atomic.muppet.plugins.HostsPluginConfig
import financial.atomic.muppet.support.DebugFlags

object AllowedHostsInstaller : (HostsPluginConfig) -> Unit {
    override fun invoke(config: HostsPluginConfig) {
        config.setAllowedHosts(if (DebugFlags.isDebug()) setOf("localhost") else emptySet())
    }
}
