/*
 * Lazily builds a log line for launching an app link externally, recording only the URI scheme.
 */
package financial.atomic.muppet.support

import android.net.Uri

internal class ExternalLaunchMessage(private val uri: Uri) : () -> Any {

    override fun invoke(): String =
        "Page.navigation external scheme=${uri.scheme} decision=launch reason=appLink"
}
