/*
 * Sets up the app's single activity: edge-to-edge drawing with transparent system bars, then a
 * Compose tree whose font scale follows a user-chosen text size. The size is loaded once from
 * TextSizeStore into Compose state. Each change from ZenvaliaApp updates that state and saves it,
 * and recomposition rebuilds the Density given to the theme and everything inside it.
 */
package se.zenvalia.app

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import se.zenvalia.app.settings.TextSize
import se.zenvalia.app.settings.TextSizeStore
import se.zenvalia.app.ui.ZenvaliaApp
import se.zenvalia.app.ui.theme.ZenvaliaTheme

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dark status bar style gives light icons, and a light navigation bar style gives dark
        // icons.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
        )
        // One store instance serves both the initial load and every later save.
        val store = TextSizeStore(this)

        setContent {
            // The chosen text size, applied as an extra Density font scale
            // on top of the system's, around the theme.
            var textSize by remember { mutableStateOf(store.load()) }
            val systemDensity = LocalDensity.current
            // Only fontScale changes and pixel density is kept, so dp sizes stay put and only sp
            // text scales.
            val appDensity = Density(
                density = systemDensity.density,
                fontScale = TextSize.combinedFontScale(
                    systemDensity.fontScale,
                    textSize,
                ),
            )
            CompositionLocalProvider(LocalDensity provides appDensity) {
                ZenvaliaTheme {
                    // The callback sets state first so the new scale shows at once, then saves it
                    // for the next launch.
                    ZenvaliaApp(
                        textSize = textSize,
                        onTextSizeChange = {
                            textSize = it
                            store.save(it)
                        },
                    )
                }
            }
        }
    }
}
