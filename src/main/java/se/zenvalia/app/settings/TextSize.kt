package se.zenvalia.app.settings

/**
 * The app's reading size. [growth] multiplies the system's font scale, so only sp text grows;
 * settings shows the entries in this order.
 */
enum class TextSize(val growth: Float) {
    Normal(1.0f),
    Large(1.3f),
    ExtraLarge(1.6f);

    companion object {
        /** The font scale to use: the system's own scale times the chosen growth. */
        fun combinedFontScale(systemFontScale: Float, textSize: TextSize): Float =
            systemFontScale * textSize.growth
    }
}
