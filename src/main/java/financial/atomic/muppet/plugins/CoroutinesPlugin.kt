package financial.atomic.muppet.plugins

import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.content.ChannelWriterContent
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.writeFully

import kotlinx.coroutines.flow.Flow

object CoroutinesPlugin {
    // A Flow body is sent as it is collected; other bodies are left to the other transformers.
    private val PLUGIN = createClientPlugin("Coroutines") {
        transformRequestBody { _, content, _ ->
            if (content is Flow<*>) ChannelWriterContent(FlowWriter(content), null) else null
        }
    }

    fun plugin(): ClientPlugin<Unit> = PLUGIN
}

/**
 * Writes each ByteArray chunk of the flow to the channel and flushes it.
 */
internal class FlowWriter(private val flow: Flow<*>) : suspend (ByteWriteChannel) -> Unit {
    override suspend fun invoke(channel: ByteWriteChannel) {
        flow.collect {
            channel.writeFully(it as ByteArray)
            channel.flush()
        }
    }
}
