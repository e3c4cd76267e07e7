package se.zenvalia.app.ui.phonehelp

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import se.zenvalia.app.R
import se.zenvalia.app.phonehelp.PhoneHelpAnswer
import se.zenvalia.app.phonehelp.PhoneHelpNextAction
import se.zenvalia.app.phonehelp.PreparedImage
import se.zenvalia.app.phonehelp.StepGuideState
import se.zenvalia.app.ui.theme.inkSecondary
import se.zenvalia.app.ui.theme.linkBlueSurface

/**
 * Nullable callbacks hide their controls when null. Sections always render in this fixed order.
 */
@Composable
internal fun ColumnScope.PhoneHelpAnswerContent(
    question: String,
    timestamp: String,
    image: PreparedImage?,
    answer: PhoneHelpAnswer,
    markAsNew: Boolean,
    onVisualHelpClick: () -> Unit,
    stepGuideState: MutableState<StepGuideState>,
    productNameHelpOpen: MutableState<Boolean>,
    onWriteProductNameClick: (() -> Unit)?,
    favorite: Boolean?,
    onToggleFavorite: () -> Unit,
    onWorked: () -> Unit,
    onNotClear: () -> Unit,
    onContinue: ((String) -> Unit)?,
    onDelete: (() -> Unit)?,
    onNextQuestion: () -> Unit
) {
    QuestionCard(question, timestamp, null)
    if (image != null) {
        Spacer(Modifier.height(14.dp))
        VisualTargetImage(image, answer.visualTarget)
    }
    if (markAsNew && answer.nextAction == PhoneHelpNextAction.ShowMe) {
        ShowMeSection(answer.visualHelpText, onVisualHelpClick)
    }
    if (StepGuideState.canGuide(answer)) {
        Spacer(Modifier.height(16.dp))
        PhoneHelpSecondaryButton(stringResource(R.string.guide_start), {
            // Each start replaces any earlier guide progress with a fresh state.
            stepGuideState.value = StepGuideState()
            productNameHelpOpen.value = true
        })
    }
    Spacer(Modifier.height(16.dp))
    val settingsLauncher = rememberSettingsLauncher()
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        answer.steps.forEachIndexed { index, step ->
            // Only offer a system action when the settings launcher can open it
            val action = answer.systemActionFor(index)?.takeIf { settingsLauncher.canOpen(it) }
            // The same filtered action is used for display and click, so a tap never opens an
            // action the launcher cannot open. When the action is null, the tap does nothing.
            // Steps are numbered from 1.
            StepCard(
                index + 1,
                step,
                answer.howToFor(index),
                answer,
                action,
                { action?.let(settingsLauncher::open) },
                answer.howToFor(index).indices.map { answer.cameraActionFor(index, it) },
                onNextQuestion
            )
        }
    }
    // Needs all three conditions: a new answer, a write-product-name next action, and a non-null
    // callback. The button and its help appear together or not at all.
    if (markAsNew && answer.nextAction == PhoneHelpNextAction.WriteProductName && onWriteProductNameClick != null) {
        Spacer(Modifier.height(14.dp))
        PhoneHelpPrimaryButton(stringResource(R.string.phone_help_answer_write_product_name), onWriteProductNameClick)
        WhereIsNameHelp(answer)
    }
    answer.extraHint?.let { Text(stringResource(R.string.phone_help_answer_hint, it), color = inkSecondary, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(start = 8.dp, top = 14.dp, end = 8.dp)) }
    answer.sourceType?.let { SourceLine(it) }
    // A null favorite hides the button. Otherwise the value is the current favorite state.
    favorite?.let {
        Spacer(Modifier.height(20.dp))
        FavoriteButton(it, onToggleFavorite)
    }
    if (answer.canHaveWorked) {
        Spacer(Modifier.height(20.dp))
        PhoneHelpPrimaryButton(stringResource(R.string.phone_help_answer_worked), onWorked, icon = R.drawable.ic_check)
    }
    if (markAsNew) {
        // A smaller gap when the worked button sits directly above keeps the two buttons grouped.
        // Otherwise the gap matches the other sections.
        Spacer(Modifier.height(if (answer.canHaveWorked) 12.dp else 20.dp))
        PhoneHelpSecondaryButton(stringResource(R.string.phone_help_answer_more_help), onNotClear)
    }
    if (onContinue != null) {
        Spacer(Modifier.height(28.dp))
        ContinueField(onContinue, answer)
    }
    if (onDelete != null) {
        Spacer(Modifier.height(12.dp))
        PhoneHelpSecondaryButton(stringResource(R.string.history_delete), onDelete)
    }
}

@Composable
private fun WhereIsNameHelp(answer: PhoneHelpAnswer) {
    // Keyed on answer, so the panel starts closed again whenever a different answer is shown, and
    // the open state survives recreation.
    val isOpen = rememberSaveable(answer) { mutableStateOf(false) }
    Spacer(Modifier.height(12.dp))
    val label = stringResource(if (isOpen.value) R.string.phone_help_where_is_name_hide else R.string.phone_help_where_is_name)
    PhoneHelpSecondaryButton(label, { isOpen.value = !isOpen.value })
    AnimatedVisibility(
        visible = isOpen.value
    ) {
        Surface(color = linkBlueSurface, shape = RoundedCornerShape(18.dp), modifier = Modifier.fillMaxWidth().padding(top = 6.dp)) {
            Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Tips are shown as 1 to 3, and each is cut at three lines with an ellipsis.
                listOf(R.string.phone_help_where_is_name_tip_1, R.string.phone_help_where_is_name_tip_2, R.string.phone_help_where_is_name_tip_3).forEachIndexed { index, tip ->
                    Text("${index + 1}. ${stringResource(tip)}", color = inkSecondary, style = MaterialTheme.typography.bodyLarge, maxLines = 3, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}
