package financial.atomic.muppet.support

/** Log message for launching an external mailto navigation. */
internal object MailtoLaunchLog : () -> Any? {
    /** Returns the static diagnostic. */
    override fun invoke(): Any? = "Page.navigation external scheme=mailto decision=launch"
}
