package se.zenvalia.app.speech

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

/** Taligenkänning på svenska för en fråga i taget. */
fun createSpeechInput(context: Context): SpeechInput = SpeechInput(context)

/**
 * Listens once per [start] through Android's SpeechRecognizer and reports exactly one
 * [SpeechOutcome] for it. [cancel] stops listening without a report; after [destroy] the
 * recognizer is released and [start] does nothing.
 */
class SpeechInput internal constructor(private val context: Context) {
    private var recognizer: SpeechRecognizer? = null
    private var onOutcome: ((SpeechOutcome) -> Unit)? = null
    private var destroyed = false

    fun start(onOutcome: (SpeechOutcome) -> Unit) {
        if (destroyed) return
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            onOutcome(SpeechOutcome.Unavailable)
            return
        }
        val recognizer = recognizer ?: SpeechRecognizer.createSpeechRecognizer(context).also {
            it.setRecognitionListener(Listener())
            recognizer = it
        }
        this.onOutcome = onOutcome
        recognizer.startListening(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, LANGUAGE)
                .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1),
        )
    }

    fun cancel() {
        onOutcome = null
        recognizer?.cancel()
    }

    fun destroy() {
        destroyed = true
        onOutcome = null
        recognizer?.destroy()
        recognizer = null
    }

    /** Hands the outcome to the waiting caller once; later callbacks for the same start are dropped. */
    private fun report(outcome: SpeechOutcome) {
        val callback = onOutcome ?: return
        onOutcome = null
        callback(outcome)
    }

    private inner class Listener : RecognitionListener {
        override fun onResults(results: Bundle?) {
            val best = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                ?.firstOrNull { it.isNotBlank() }
            report(if (best != null) SpeechOutcome.Heard(best) else SpeechOutcome.NoSpeech)
        }

        override fun onError(error: Int) = report(outcomeForError(error))
        override fun onReadyForSpeech(params: Bundle?) = Unit
        override fun onBeginningOfSpeech() = Unit
        override fun onRmsChanged(rmsdB: Float) = Unit
        override fun onBufferReceived(buffer: ByteArray?) = Unit
        override fun onEndOfSpeech() = Unit
        override fun onPartialResults(partialResults: Bundle?) = Unit
        override fun onEvent(eventType: Int, params: Bundle?) = Unit
    }

    internal companion object {
        const val LANGUAGE = "sv-SE"

        /** Nothing heard or matched is NoSpeech; a missing permission is PermissionDenied. */
        fun outcomeForError(error: Int): SpeechOutcome = when (error) {
            SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> SpeechOutcome.NoSpeech
            SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> SpeechOutcome.PermissionDenied
            else -> SpeechOutcome.Failed
        }
    }
}
