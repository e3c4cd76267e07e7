/*
 * Seven named states for a speaking step; none carry data.
 */
package se.zenvalia.app.ui.phonehelp

enum class SpeakStatus {
    Starting, Listening, Heard, NoSpeech, PermissionDenied, Unavailable, Failed
}
