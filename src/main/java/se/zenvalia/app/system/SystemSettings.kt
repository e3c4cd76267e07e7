/*
 * Maps each SystemAction to a settings intent action and turns launch failures into a false return
 * instead of an exception. Callers pass in the start call, so this object never needs a Context.
 */
package se.zenvalia.app.system

import android.content.ActivityNotFoundException
import android.provider.Settings
import android.util.Log

import se.zenvalia.app.phonehelp.SystemAction

/**
 * Vilken systeminställningssida varje hjälpkort hör till.
 */
object SystemSettings {

    /**
     * This literal string is used for Notifications in place of a Settings constant.
     */
    const val NOTIFICATION_SETTINGS = "android.settings.NOTIFICATION_SETTINGS"

    /**
     * There is no else branch, so every SystemAction must be listed here for the when to compile.
     */
    fun intentAction(action: SystemAction): String = when (action) {
        SystemAction.Wifi -> Settings.ACTION_WIFI_SETTINGS
        SystemAction.Bluetooth -> Settings.ACTION_BLUETOOTH_SETTINGS
        SystemAction.Display -> Settings.ACTION_DISPLAY_SETTINGS
        SystemAction.Sound -> Settings.ACTION_SOUND_SETTINGS
        SystemAction.Notifications -> NOTIFICATION_SETTINGS
        SystemAction.Accessibility -> Settings.ACTION_ACCESSIBILITY_SETTINGS
    }

    /**
     * Kör öppningen och sväljer systemets "nej". Returnerar om sidan öppnades.
     */
    fun tryOpen(action: SystemAction, start: (String) -> Unit): Boolean =
        try {
            start(intentAction(action))
            true
        } catch (e: ActivityNotFoundException) {
            // Sidan finns inte på den här enheten.
            Log.w(TAG, "Inställningssidan finns inte: ${action.apiValue}")
            false
        } catch (e: SecurityException) {
            Log.w(TAG, "Inställningssidan fick inte öppnas: ${action.apiValue}")
            false
        } catch (e: RuntimeException) {
            Log.w(TAG, "Inställningssidan kunde inte öppnas: ${action.apiValue} (${e::class.java.simpleName})")
            false
        }

    private const val TAG = "SystemSettings"
}
