package se.zenvalia.app.ui.phonehelp

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import se.zenvalia.app.phonehelp.SystemAction
import se.zenvalia.app.system.SettingsOpener

/**
 * Opens system settings pages for [SystemAction]s through [opener]. Caches per action whether its
 * page can be opened at all ([canOpen]) and remembers actions whose launch was reported as failed
 * ([failed]), so they are no longer offered.
 */
class SettingsLauncher internal constructor(
    private val opener: SettingsOpener,
    private val onFailed: () -> Unit,
) {
    /** Actions whose launch through [open] was reported as failed. */
    var failed: Set<SystemAction> by mutableStateOf(emptySet())
        private set

    /**
     * Whether [action]'s page can be opened: false for a null action, for an action that has
     * already failed, or when [opener] can't open it. The opener's answer is cached per action.
     */
    fun canOpen(action: SystemAction?): Boolean {
        // Checking failed first means a cached true can't offer an action again after its launch
        // failed.
        if (action == null || action in failed) return false
        // The opener is asked once per action. Later changes in availability are not picked up.
        return available.getOrPut(action) { opener.canOpen(action) }
    }

    /**
     * Launches [action]'s page. If the opener reports failure, adds the action to [failed] and
     * calls [onFailed].
     */
    fun open(action: SystemAction) {
        if (!opener.open(action)) {
            // A new set is assigned rather than mutated so the state change reaches readers of
            // failed.
            failed = failed + action
            onFailed()
        }
    }

    // Cached results of SettingsOpener.canOpen per action.
    private val available = mutableMapOf<SystemAction, Boolean>()
}
