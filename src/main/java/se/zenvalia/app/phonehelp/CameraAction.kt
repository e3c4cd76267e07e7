/*
 * Reads a backend action object into a camera button, and returns null unless its type is
 * show_camera.
 */
package se.zenvalia.app.phonehelp

import org.json.JSONObject

// Keep the button label short and predetermined.
data class CameraAction(val label: String) {
    companion object {
        const val DEFAULT_LABEL = "Ta en bild"
        private const val MAX_LABEL_LENGTH = 40

        fun fromApi(raw: Any?): CameraAction? {
            val action = raw as? JSONObject ?: return null
            if (action.opt("type") != "show_camera") return null
            val label = (action.opt("label") as? String)?.trim().orEmpty()
            // A label longer than 40 characters, or one not starting with DEFAULT_LABEL (case
            // ignored), falls back to it, so "ta en bild av routern" is kept.
            val safeLabel = label.takeIf {
                it.isNotEmpty() && it.length <= MAX_LABEL_LENGTH && it.startsWith(DEFAULT_LABEL, ignoreCase = true)
            }
            return CameraAction(safeLabel ?: DEFAULT_LABEL)
        }
    }
}
