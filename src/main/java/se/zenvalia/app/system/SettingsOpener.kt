package se.zenvalia.app.system

import se.zenvalia.app.phonehelp.SystemAction

/**
 * Öppnar Android-systeminställningar från en hjälpåtgärd.
 */
interface SettingsOpener {
    /** Finns det en inställningssida att öppna? */
    fun canOpen(action: SystemAction): Boolean

    /** Har en inställningssida öppnats? */
    fun open(action: SystemAction): Boolean
}
