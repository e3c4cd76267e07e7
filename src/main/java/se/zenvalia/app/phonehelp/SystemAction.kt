/*
 * Maps each settings screen to its API string. fromApi returns the matching entry, or null for any
 * other value, including non-strings.
 */
package se.zenvalia.app.phonehelp

enum class SystemAction(val apiValue: String) {
    Wifi("wifi_settings"),
    Bluetooth("bluetooth_settings"),
    Display("display_settings"),
    Sound("sound_settings"),
    Notifications("notification_settings"),
    Accessibility("accessibility_settings");

    companion object {
        fun fromApi(value: Any?): SystemAction? =
            SystemAction.entries.firstOrNull { it.apiValue == value }
    }
}
