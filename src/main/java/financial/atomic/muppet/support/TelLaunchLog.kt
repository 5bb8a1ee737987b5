package financial.atomic.muppet.support

/** Log message for launching an external tel navigation. */
internal object TelLaunchLog : () -> Any? {
    /** Returns the static diagnostic. */
    override fun invoke(): Any? = "Page.navigation external scheme=tel decision=launch"
}
