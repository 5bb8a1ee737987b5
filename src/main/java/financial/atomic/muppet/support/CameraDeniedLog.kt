package financial.atomic.muppet.support

/** Log message for a denied camera permission. */
internal object CameraDeniedLog : () -> Any? {
    /** Returns the static denied-permission diagnostic. */
    override fun invoke(): Any? = "PermissionFragment.camera result=denied"
}
