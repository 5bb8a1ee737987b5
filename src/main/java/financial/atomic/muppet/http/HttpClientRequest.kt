package financial.atomic.muppet.http

import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.util.toMap

import kotlinx.coroutines.flow.Flow

/**
 * Sends a request and reads its answer whole. An empty method means GET; a stream, when given, is
 * the body (CoroutinesPlugin writes it), else non-empty data is.
 */
suspend fun HttpClient.request(method: String, url: String, data: String?, headers: Map<String, String>?, followRedirects: Boolean, stream: Flow<ByteArray>?): Response {
    // followRedirects is already applied: the caller picks a client that follows redirects or not.
    val response = request(url) {
        this.method = if (method.isEmpty()) HttpMethod.Get else HttpMethod.parse(method.uppercase())
        headers?.forEach { (name, value) -> header(name, value) }
        if (stream != null) setBody(stream) else if (!data.isNullOrEmpty()) setBody(data)
    }
    return Response(response.status.value, response.headers.toMap(), response.bodyAsText())
}

/**
 * Upgrades an "http://" url to "https://"; any other string is returned unchanged.
 */
fun String.toHttps(): String = if (startsWith("http://")) "https://" + removePrefix("http://") else this
