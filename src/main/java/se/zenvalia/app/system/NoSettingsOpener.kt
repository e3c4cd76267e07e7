package se.zenvalia.app.system

import se.zenvalia.app.phonehelp.SystemAction

/** Öppnar ingenting: ingen inställningssida kan öppnas. */
object NoSettingsOpener : SettingsOpener {
    /**
     * Both methods return false, so every action reads as unavailable.
     */
    override fun canOpen(action: SystemAction): Boolean = false
    override fun open(action: SystemAction): Boolean = false
}
