package se.zenvalia.app.ui

/**
 * Compile-time feature flags.
 */
object Features {
    /** Whether saving favorites is enabled. */
    const val FAVORITES_ENABLED: Boolean = false
}
