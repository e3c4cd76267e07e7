package se.zenvalia.app.speech

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Uppläsning av guidens steg. [available] is true once the speaker is ready, [speaking] while it
 * reads.
 */
class GuideReadAloud(private val speaker: Speaker) {
    private val _speaking = MutableStateFlow(false)
    val speaking: StateFlow<Boolean> = _speaking.asStateFlow()

    private val _available = MutableStateFlow(false)
    val available: StateFlow<Boolean> = _available.asStateFlow()

    init {
        speaker.open(onReady = { _available.value = it }, onDone = { _speaking.value = false })
    }

    /** Starts reading [text], or stops when already reading. */
    fun toggle(text: String) {
        if (_speaking.value) {
            stop()
        } else if (_available.value && speaker.speak(text)) {
            _speaking.value = true
        }
    }

    /** The guide moved to another action: what was being read no longer fits. */
    fun onActionChanged() = stop()

    /** Leaving the guide stops reading and releases the speaker. */
    fun onLeave() {
        stop()
        _available.value = false
        speaker.close()
    }

    private fun stop() {
        if (_speaking.value) {
            speaker.stop()
            _speaking.value = false
        }
    }
}
