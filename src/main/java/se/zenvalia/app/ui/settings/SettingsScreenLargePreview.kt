/*
 * Shows the settings screen with large text inside MaterialTheme for the design view.
 */
package se.zenvalia.app.ui.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import se.zenvalia.app.settings.TextSize

/** Förhandsvisningen som Android Studio visar i design-vyn. */
@Composable
@Preview(showBackground = true)
private fun SettingsScreenLargePreview() {
    MaterialTheme {
        // Empty callbacks make size changes and back presses do nothing.
        SettingsScreen(textSize = TextSize.Large, onTextSizeChange = {}, onBack = {})
    }
}
