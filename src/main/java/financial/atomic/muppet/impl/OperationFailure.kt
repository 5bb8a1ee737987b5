package financial.atomic.muppet.impl

import org.json.JSONObject

/**
 * A failed page operation, as logged and emitted with the operationFailed event. It carries hosts,
 * never full URLs.
 */
data class OperationFailure(
    val operation: Operation,
    val kind: Kind,
    val exception: String? = null,
    val requestMethod: String? = null,
    val responseStatus: Int? = null,
    val targetHost: String? = null,
    val domain: String? = null,
    val timeoutMs: Long? = null,
) {

  enum class Operation {

    request,
    goto_,
    evaluate
  }

  enum class Kind {

    transport,
    httpStatus,
    timeout,
    javaScript
  }

  /**
   * The failure as JSON text; null fields are left out.
   */
  fun toJson(): String = JSONObject()
      .put("operation", operation.name)
      .put("kind", kind.name)
      .putOpt("exception", exception)
      .putOpt("requestMethod", requestMethod)
      .putOpt("responseStatus", responseStatus)
      .putOpt("targetHost", targetHost)
      .putOpt("domain", domain)
      .putOpt("timeoutMs", timeoutMs)
      .toString()
}
