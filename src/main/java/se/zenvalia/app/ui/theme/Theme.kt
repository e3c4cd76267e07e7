/*
 * Wraps content in MaterialTheme with a fixed light color scheme built from the Color.kt palette
 * and the shared Typography, so the app never switches to dark colors with the system setting.
 */
package se.zenvalia.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Slots not set here, such as tertiary or error, keep the Material 3 light defaults, and primary
 * and secondary share one teal, so both roles render alike.
 */
private val LightColorScheme = lightColorScheme(
    primary            = TealDeep,
    onPrimary          = Color.White,
    secondary            = TealDeep,
    onSecondary          = Color.White,
    background   = AppBackground,
    onBackground = Ink,
    surface                   = Color.White,
    onSurface                 = Ink,
    onSurfaceVariant          = InkSecondary,
)

@Composable
fun ZenvaliaTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = LightColorScheme,
        typography  = Typography,
        content     = content,
    )
}
