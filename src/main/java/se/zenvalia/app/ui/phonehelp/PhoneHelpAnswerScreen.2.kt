package se.zenvalia.app.ui.phonehelp

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import se.zenvalia.app.phonehelp.PhoneHelpAnswer
import se.zenvalia.app.phonehelp.PhoneHelpNextAction
import se.zenvalia.app.phonehelp.PreparedImage
import se.zenvalia.app.phonehelp.StepGuideState

// Saves the step-guide state as a list so it survives configuration changes.
private val GuideStateSaver: Saver<StepGuideState, Any> = listSaver(
    save = {
        val (step, firstFlag, secondFlag) = it
        listOf(step, firstFlag, secondFlag)
    },
    restore = { StepGuideState(it[0] as Int, it[1] as Boolean, it[2] as Boolean) },
)

@Composable
fun PhoneHelpAnswerScreen(
    question: String,
    answer: PhoneHelpAnswer,
    onBack: () -> Unit,
    onWorked: () -> Unit,
    onMoreHelp: () -> Unit,
    modifier: Modifier = Modifier,
    followUp: String? = null,
    image: PreparedImage? = null,
    onShowMe: () -> Unit = {},
    contentPadding: PaddingValues = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
    showFollowUpActions: Boolean = true,
    onDelete: (() -> Unit)? = null,
    isFavorite: Boolean? = null,
    onToggleFavorite: () -> Unit = {},
    guideShowMe: (() -> Unit)? = null,
    onShowCamera: (() -> Unit)? = null,
    onWriteProductName: (() -> Unit)? = null,
    onSendFollowUp: ((String) -> Unit)? = null,
) {
    // Null hides the camera entry in both the guide and the answer view.
    val cameraAction = onShowCamera.takeIf { showFollowUpActions }
    // Null when follow-up actions are hidden or the answer asks for a product name; a null value
    // also hides the follow-up bar.
    val sendFollowUpAction = onSendFollowUp.takeIf {
        showFollowUpActions &&
            answer.nextAction != PhoneHelpNextAction.WriteProductName
    }
    // Keyed on answer, so a new answer starts with the guide closed and its saved state dropped,
    // not carried over from the previous answer.
    var showGuide by rememberSaveable(answer) { mutableStateOf(false) }
    var guideState by rememberSaveable(answer, stateSaver = GuideStateSaver) {
        mutableStateOf(StepGuideState())
    }
    // Enabled only while the guide is open, so system back closes the guide first and otherwise
    // falls through to the screen's normal back handling.
    BackHandler(enabled = showGuide) { showGuide = false }
    if (showGuide) {
        StepGuideScreen(
            answer = answer,
            image = image,
            guideState = guideState,
            onGuideStateChange = { guideState = it },
            onBack = { showGuide = false },
            guideShowMe = guideShowMe,
            contentPadding = contentPadding,
            onShowCamera = cameraAction,
        )
        // While the guide is shown, the answer scaffold is not composed at all.
        return
    }
    PhoneHelpScaffold(
        title = answer.title,
        onBack = onBack,
        modifier = modifier,
        bottomPadding = contentPadding.calculateBottomPadding() + 24.dp,
        answer = answer,
        hasFollowUpBar = sendFollowUpAction != null,
        content = {
            phoneHelpColumnContent(
                question,
                followUp,
                image,
                answer,
                showFollowUpActions,
                onShowMe,
                {
                    // Opening the guide from the answer always restarts at a fresh state,
                    // discarding progress kept from an earlier visit.
                    guideState = StepGuideState()
                    showGuide = true
                },
                { showGuide },
                { showGuide = it },
                onWriteProductName,
                isFavorite,
                onToggleFavorite,
                onWorked,
                onMoreHelp,
                sendFollowUpAction,
                onDelete,
                cameraAction,
            )
        },
    )
}
