/*
 * Holds a composable that renders ProfileScreen with a fixed DeviceInfo, the version string "1.0"
 * and four empty callbacks.
 */
package se.zenvalia.app.ui.profile

import androidx.compose.runtime.Composable

import se.zenvalia.app.device.DeviceInfo

object ProfileScreenSlots {
    internal val profilePreview: @Composable () -> Unit = {
        ProfileScreen(
            DeviceInfo("Samsung", "SM-A556B", "14", 34),
            "1.0",
            {
            },
            {
            },
            {
            },
            {
            },
        )
    }
}
