/*
 * Implements SettingsOpener on a real Android Context: canOpen only checks whether the action's
 * intent resolves, while open maps and starts it through SystemSettings.tryOpen.
 */
package se.zenvalia.app.system

import android.content.Context
import android.content.Intent

import se.zenvalia.app.phonehelp.SystemAction

/**
 * Öppnar de faktiska systeminställningarna via deras officiella intents.
 */
class AndroidSettingsOpener(private val context: Context) : SettingsOpener {

    override fun canOpen(action: SystemAction): Boolean {
        val intent = Intent(SystemSettings.intentAction(action))
        // A null result means no activity on this device handles the settings intent.
        return intent.resolveActivity(context.packageManager) != null
    }

    override fun open(action: SystemAction): Boolean =
        SystemSettings.tryOpen(action) { intentAction ->
            context.startActivity(Intent(intentAction))
        }
}
