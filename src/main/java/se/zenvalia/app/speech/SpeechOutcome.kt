package se.zenvalia.app.speech

/**
 * Resultatet av en taligenkänning, utan att röra vid Android-API:t.
 */
sealed interface SpeechOutcome {
    /**
     * Heard is the only outcome that carries data; the rest are singletons.
     */
    data class Heard(val text: String) : SpeechOutcome
    data object NoSpeech : SpeechOutcome
    data object PermissionDenied : SpeechOutcome
    data object Unavailable : SpeechOutcome
    data object Failed : SpeechOutcome
}
