package financial.atomic.muppet.support

import financial.atomic.muppet.impl.CustomerSafeNavigation

/** Supplies the navigation's requested-URL log message. */
internal class RequestedLogSupplier(
    private val navigation: CustomerSafeNavigation,
) : () -> Any? {
    /** Returns [CustomerSafeNavigation.requestedLog]. */
    override fun invoke(): Any? {
        // The message is built only when this supplier is invoked, not at construction.
        return navigation.requestedLog()
    }
}
