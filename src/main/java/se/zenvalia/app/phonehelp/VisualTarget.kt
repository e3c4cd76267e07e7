package se.zenvalia.app.phonehelp

/**
 * A point to highlight, in relative coordinates (0–1000).
 */
data class VisualTarget(
    val x: Int,
    val y: Int,
    val label: String = DEFAULT_LABEL,
) {
    /** True when the coordinates are inside the 0–1000 canvas. */
    fun isValid(): Boolean = x in 0..MAX && y in 0..MAX

    companion object {
        /**
         * Inclusive bound for both axes, so 1000 itself is valid and 500 is the midpoint.
         */
        const val MAX = 1000
        const val DEFAULT_LABEL = "Tryck här"
    }
}
