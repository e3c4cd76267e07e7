package se.zenvalia.app.phonehelp

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import se.zenvalia.app.history.HelpHistory
import se.zenvalia.app.history.HelpHistoryEntry

class PhoneHelpViewModel(
    private val savedState: SavedStateHandle,
    private val service: PhoneHelpService,
    private val history: HelpHistory = HelpHistory.None,
    /** Klockans tid i ms, används som tidsstämpel i historiken. */
    private val now: () -> Long = System::currentTimeMillis,
) : ViewModel() {

    var question: String by mutableStateOf(savedState[QUESTION_KEY] ?: "")
        private set

    /** Utkast i uppföljningsfältet – överlever rotationen tack vare SavedStateHandle. */
    var followUpDraft: String by mutableStateOf(savedState[FOLLOW_UP_KEY] ?: "")
        private set

    /**
     * Unlike the text fields, this is not kept in SavedStateHandle, so it starts as Idle after the
     * process is recreated.
     */
    var result: PhoneHelpResult by mutableStateOf(PhoneHelpResult.Idle)
        private set

    /** Valt kontext för frågan; Other om inget giltigt sparat värde finns. */
    var contextType: ContextType by
        mutableStateOf(savedState.get<String>(CONTEXT_KEY)?.let { name ->
            ContextType.entries.firstOrNull { it.name == name }
        } ?: ContextType.Other)
        private set

    /** Föreslagen bild innan föräldern bestämt sig för att skicka in den. */
    var pendingImage: PreparedImage? by mutableStateOf(null)
        private set

    /** Id:t på det sparade ärendet i historiken. */
    var historyId: String? by mutableStateOf(savedState[HISTORY_ID_KEY])
        private set

    val canRequestHelp: Boolean get() = question.isNotBlank()

    private var lastRequest: PhoneHelpRequest? = null
    private var lastImage: PreparedImage? = null

    /** Senaste svaret i ärendet; skickas med som tidigare svar i nästa förfrågan. */
    private var latestAnswer: PhoneHelpAnswer? = null

    /**
     * Senaste uppföljningsfrågan och dess typ; skickas med när en bild läggs
     * till i ärendet. Återskapas inte ur historiken efter dödad process.
     */
    private var latestFollowUp: String? = null
    private var latestFollowUpType: FollowUpType? = null

    /** Senaste bilden i ärendet; skickas med i följande uppföljningar. */
    private var caseImage: PreparedImage? = null

    /** Ärendekontext från senaste svaret; skickas med i följande förfrågningar. */
    private var caseContext: CaseContext? = null

    /** Antal anrop som startats, för loggen. */
    private var requestCount: Int = 0

    /** Byter vald kontext och sparar den i SavedStateHandle. */
    fun onContextTypeChange(type: ContextType) {
        contextType = type
        savedState[CONTEXT_KEY] = type.name
    }

    /** Sätter eller tar bort favoritmarkeringen på det sparade ärendet. */
    fun setFavorite(favorite: Boolean) {
        // Does nothing until an answer has been saved and has an id.
        val id = historyId ?: return
        viewModelScope.launch {
            try {
                history.setFavorite(id, favorite)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "Kunde inte spara favorit: ${e.javaClass.simpleName}")
            }
        }
    }

    fun onQuestionChange(text: String) {
        question = text
        savedState[QUESTION_KEY] = text
    }

    fun onFollowUpDraftChange(text: String) {
        followUpDraft = text
        savedState[FOLLOW_UP_KEY] = text
    }

    fun requestHelp() {
        val text = question.trim()
        if (text.isEmpty()) return
        val current = result
        if (current is PhoneHelpResult.Loading) return
        // Samma fråga som redan besvarats i samma kontext, utan uppföljning
        // eller bild: gör inget.
        if (current is PhoneHelpResult.Success &&
            current.question == text &&
            current.followUp == null &&
            current.image == null &&
            lastRequest?.let { it.contextType == contextType } == true
        ) {
            return
        }
        // Nytt ärende: ett svar får aldrig återanvändas över en ny fråga.
        latestAnswer = null
        latestFollowUp = null
        latestFollowUpType = null
        caseImage = null
        caseContext = null
        fetch(PhoneHelpRequest.forThisPhone(question = text, contextType = contextType))
    }

    /** Föräldern har valt en bild – den visas som förslag, inget skickas. */
    fun onImageChosen(image: PreparedImage?) {
        pendingImage = image
    }

    /** Skickar den valda bilden med frågan. */
    fun requestImageHelp() {
        val image = pendingImage ?: return
        val text = question.trim()
        if (text.isEmpty()) return
        if (result is PhoneHelpResult.Loading) return
        // Cleared before fetching so that a second tap cannot send the same image again.
        pendingImage = null
        fetch(
            PhoneHelpRequest.forThisPhone(
                question = text,
                previousAnswer = latestAnswer,
                followUp = latestFollowUp,
                followUpType = latestFollowUpType,
                image = image.image,
                caseContext = caseContext,
                contextType = contextType,
            ),
            image,
        )
    }

    fun requestFollowUp(
        followUp: String,
        type: FollowUpType = FollowUpType.FreeText,
    ) {
        val text = question.trim()
        val follow = followUp.trim()
        if (text.isEmpty() || follow.isEmpty()) return
        if (result is PhoneHelpResult.Loading) return
        fetch(
            PhoneHelpRequest.forThisPhone(
                question = text,
                previousAnswer = latestAnswer,
                followUp = follow,
                image = caseImage?.image,
                followUpType = type,
                imageReused = caseImage != null,
                caseContext = caseContext,
                contextType = contextType,
            ),
            caseImage,
        )
    }

    fun retry() {
        if (result is PhoneHelpResult.Loading) return
        // With no earlier request, retry builds a new one from the current question. A blank
        // question does nothing.
        val request = lastRequest
            ?: question.trim().ifEmpty { null }?.let { PhoneHelpRequest.forThisPhone(question = it, contextType = contextType) }
            ?: return
        // Skicka om bilden som hörde till förfrågan.
        fetch(request, lastImage.takeIf { request.image != null })
    }

    private fun fetch(request: PhoneHelpRequest, image: PreparedImage? = null) {
        // Stored before the call starts, so retry resends exactly this request even when it fails.
        lastRequest = request
        lastImage = image
        result = PhoneHelpResult.Loading
        requestCount++
        val what = when {
            // Integer division rounds down: 1500 bytes is logged as 1 kB, and anything under 1024
            // bytes as 0 kB.
            request.image != null -> ", med bild (${request.image.bytes.size / 1024} kB)"
            request.followUp != null -> ", följdfråga"
            else -> ""
        }
        Log.d(TAG, "Hämtar hjälp (anrop nr $requestCount$what)")
        viewModelScope.launch {
            result = try {
                // Svaret saneras innan det visas.
                val answer = service.getHelp(request).sanitized()
                // When answer is null, this test is false, so null falls through to Error. An
                // out-of-scope answer leaves latestAnswer, caseImage and caseContext untouched.
                if (answer?.inScope == false) {
                    // Utanför ämnet: visas, men sparas inte i historiken och
                    // blir inte underlag för uppföljningar.
                    PhoneHelpResult.Success(request.question, answer, request.followUp, image)
                } else if (answer != null) {
                    latestAnswer = answer
                    // The stored follow-up changes only when this request had one. A plain image
                    // request keeps the previous follow-up text and type.
                    request.followUp?.let {
                        latestFollowUp = it
                        latestFollowUpType = request.followUpType
                    }
                    // A follow-up without a new image keeps the earlier case image for the
                    // requests that follow.
                    if (image != null) caseImage = image
                    answer.caseContext?.let { caseContext = it }
                    // Only non-null, in-scope answers are written to the history.
                    PhoneHelpResult.Success(request.question, answer, request.followUp, image).also {
                        saveToHistory(request, it)
                    }
                } else {
                    PhoneHelpResult.Error
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any exception that is not a PhoneHelpException has no limit and ends up as a
                // plain Error.
                val help = e as? PhoneHelpException
                Log.w(TAG, "Kunde inte hämta hjälp: ${help?.message ?: e.javaClass.simpleName}")
                when (help?.limit) {
                    PhoneHelpLimit.DailyLimit -> PhoneHelpResult.DailyLimitReached
                    PhoneHelpLimit.TooFast -> PhoneHelpResult.TooFast
                    null -> PhoneHelpResult.Error
                }
            }
        }
    }

    /**
     * Sparar svaret i historiken. Förfrågningar med ett tidigare svar hör till
     * samma ärende; annars får ärendet ett nytt id.
     */
    private fun saveToHistory(request: PhoneHelpRequest, success: PhoneHelpResult.Success) {
        // Reuse the case id only when the request builds on an earlier answer. requestHelp clears
        // latestAnswer, so a new question always gets a fresh UUID. Image and follow-up requests
        // carry the previous answer and stay in the same entry.
        val id = historyId.takeIf { request.previousAnswer != null } ?: UUID.randomUUID().toString()
        historyId = id
        savedState[HISTORY_ID_KEY] = id
        val entry = HelpHistoryEntry(
            id = id,
            timestamp = now(),
            question = success.question,
            answer = success.answer,
            contextType = request.contextType,
            followUp = success.followUp,
            hasImage = success.image != null,
        )
        viewModelScope.launch {
            try {
                history.save(entry, success.image)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "Kunde inte spara i historiken: ${e.javaClass.simpleName}")
            }
        }
    }

    private companion object {
        const val TAG = "PhoneHelp"
        const val QUESTION_KEY = "question"
        const val FOLLOW_UP_KEY = "followUp"
        const val CONTEXT_KEY = "contextType"
        const val HISTORY_ID_KEY = "historyId"
    }
}
