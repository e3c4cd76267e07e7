/*
 * Shows a guided walkthrough of a phone-help answer one action at a time and reports every user
 * choice upward as a new StepGuideState, so the caller owns the state and must pass each result
 * back in. StepGuideScreen turns the answer into a list of actions and picks the current one from
 * the state's index. It also drives a read-aloud controller that lives as long as the screen, and
 * switches to a finished screen once the state is finished or there are no actions.
 * ReadAloudButton, GuideFinished and the preview are private helpers of that flow.
 */
package se.zenvalia.app.ui.phonehelp

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import se.zenvalia.app.R
import se.zenvalia.app.phonehelp.GuideAction
import se.zenvalia.app.phonehelp.PhoneHelpAnswer
import se.zenvalia.app.phonehelp.PreparedImage
import se.zenvalia.app.phonehelp.StepGuideState
import se.zenvalia.app.speech.AndroidSpeaker
import se.zenvalia.app.speech.GuideReadAloud
import se.zenvalia.app.speech.SilentSpeaker
import se.zenvalia.app.ui.theme.ZenvaliaTheme
import se.zenvalia.app.ui.theme.Ink
import se.zenvalia.app.ui.theme.InkSecondary
import se.zenvalia.app.ui.theme.SoftShadow
import se.zenvalia.app.ui.theme.TealDeep

/**
 * The guided walkthrough, stateless.
 *
 * It shows one [GuideAction] at a time with a large *Done* button, a
 * *that's not what I see* escape while the user is not stuck, and a finished
 * screen once the steps run out.
 *
 * @param contentPadding the outer padding; its bottom part is added to the
 * scaffold's bottom gap.
 */
@Composable
fun StepGuideScreen(
    answer: PhoneHelpAnswer,
    image: PreparedImage?,
    state: StepGuideState,
    onStateChange: (StepGuideState) -> Unit,
    onExit: () -> Unit,
    onShowMe: (() -> Unit)?,
    contentPadding: PaddingValues = PaddingValues(),
    onShowCamera: (() -> Unit)? = null
) {
    // The list is rebuilt only when a different answer arrives, not on every recomposition.
    val actions = remember(answer) { GuideAction.from(answer) }
    val context = LocalContext.current
    val inspectionMode = LocalInspectionMode.current

    // The read-aloud controller owns the speaker; previews get a silent one.
    val readAloud = remember {
        GuideReadAloud(
            if (inspectionMode) SilentSpeaker else AndroidSpeaker(context)
        )
    }
    // When the screen leaves composition, onLeave is called on the same controller that remember
    // created.
    DisposableEffect(readAloud) {
        onDispose { readAloud.onLeave() }
    }
    // This runs on first composition and again whenever the action index or the finished flag
    // changes. It is registered before the early return below, so reaching the finished screen
    // still triggers it.
    LaunchedEffect(state.actionIndex, state.finished) {
        readAloud.onActionChanged()
    }
    // Both flows are collected only while the lifecycle is at least STARTED, so the button label
    // and its visibility follow the controller without collecting in the background.
    val speaking by readAloud.speaking.collectAsStateWithLifecycle()
    val readAloudAvailable by readAloud.available.collectAsStateWithLifecycle()
    val settings = rememberSettingsLauncher()

    // Checking for an empty list here also protects the lookup below: with zero actions,
    // coerceIn(0, -1) would throw because its maximum is below its minimum.
    if (state.finished || actions.isEmpty()) {
        GuideFinished(onBackToAnswer = onExit, contentPadding = contentPadding)
        return
    }

    // Clamps a stale or out-of-range index rather than failing. With 3 actions, an index of 5
    // shows action 2 and an index of -1 shows action 0.
    val action = actions[state.actionIndex.coerceIn(0, actions.size - 1)]
    // The title counts steps from 1, so stepIndex 0 of stepCount 2 gives the arguments 1 and 2.
    val title = stringResource(
        R.string.guide_step_of,
        action.stepIndex + 1,
        action.stepCount
    )
    // Keep the end of the scroll clear of the bottom padding.
    val bottomGap = contentPadding.calculateBottomPadding() + 24.dp
    // The scaffold receives the action index as its scrollKey, so every new action hands it a new
    // key value.
    PhoneHelpScaffold(
        title = title,
        onBack = onExit,
        bottomPadding = bottomGap,
        scrollKey = state.actionIndex
    ) {
        // The step text card, the same white card as the others.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 6.dp,
                    shape = GuideCardShape,
                    ambientColor = SoftShadow.copy(alpha = 0.15f),
                    spotColor = SoftShadow.copy(alpha = 0.2f)
                )
                // Accessibility services read the card as one unit.
                .semantics(mergeDescendants = true) {},
            shape = GuideCardShape,
            color = Color.White,
            contentColor = Ink
        ) {
            Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 20.dp)) {
                // Above the action: the goal of this series and which part we
                // are on.
                if (action.goal != null) {
                    // The goal and the part line appear only when the action has a goal. The part
                    // number is 1-based, so partIndex 1 of partCount 3 passes 2 and 3.
                    Text(
                        text = action.goal,
                        style = MaterialTheme.typography.bodyLarge.copy(
                            fontSize = 19.sp,
                            lineHeight = 26.sp
                        ),
                        color = InkSecondary
                    )
                    Spacer(Modifier.height(10.dp))
                    Text(
                        text = stringResource(
                            R.string.guide_part_of,
                            action.partIndex + 1,
                            action.partCount
                        ),
                        style = MaterialTheme.typography.titleLarge.copy(fontSize = 22.sp),
                        fontWeight = FontWeight.ExtraBold,
                        color = TealDeep
                    )
                    Spacer(Modifier.height(6.dp))
                }
                Text(
                    text = action.text,
                    style = MaterialTheme.typography.bodyLarge.copy(
                        fontSize = 27.sp,
                        lineHeight = 35.sp
                    ),
                    fontWeight = FontWeight.Bold
                )
                // A step that needs the settings screen carries the button
                // that gets there.
                action.systemAction?.let { systemAction ->
                    if (settings.canOpen(systemAction)) {
                        Spacer(Modifier.height(14.dp))
                        // This makes the same read-aloud call the effect above makes on a step
                        // change, and it happens before the app leaves for the settings screen.
                        OpenSettingsButton(
                            action = systemAction,
                            onClick = {
                                // Reset read-aloud before opening settings.
                                readAloud.onActionChanged()
                                settings.open(systemAction)
                            }
                        )
                    }
                }
                // A step that needs our own camera carries that button too.
                action.cameraAction?.let { cameraAction ->
                    if (onShowCamera != null) {
                        Spacer(Modifier.height(14.dp))
                        // The button appears only when both the action has a camera action and the
                        // caller supplied onShowCamera. The preview supplies neither callback, so
                        // it never shows this button.
                        CameraActionButton(
                            action = cameraAction,
                            onClick = {
                                readAloud.onActionChanged()
                                onShowCamera()
                            }
                        )
                    }
                }
                // Shown only when read-aloud is available.
                if (readAloudAvailable) {
                    Spacer(Modifier.height(14.dp))
                    // Toggle receives the current action's text, so it reads whatever step is on
                    // screen. The speaking flag chooses both the label and the description of the
                    // button.
                    ReadAloudButton(speaking = speaking, onClick = { readAloud.toggle(action.text) })
                }
            }
        }

        // The show-me offer appears only once the user is stuck.
        if (state.stuck && onShowMe != null) {
            // This hint and the not-like-this button further down depend on opposite values of
            // stuck, so at most one of them shows. Both also need onShowMe to be non-null.
            Spacer(Modifier.height(16.dp))
            Text(
                text = stringResource(R.string.guide_show_me_hint),
                style = MaterialTheme.typography.bodyLarge.copy(fontSize = 20.sp, lineHeight = 27.sp),
                modifier = Modifier.padding(horizontal = 8.dp),
                color = Ink
            )
            Spacer(Modifier.height(10.dp))
            PhoneHelpPrimaryButton(
                text = stringResource(R.string.phone_help_answer_show_me),
                onClick = onShowMe,
                iconRes = R.drawable.ic_camera
            )
        }

        Spacer(Modifier.height(20.dp))
        // The done button's label changes on the last action.
        val lastAction = state.isLastAction(actions.size)
        // Done does not change anything locally. It hands state.done(actions.size) to the caller,
        // and the screen only moves on when that state comes back. On the last action the label
        // switches to guide_done.
        PhoneHelpPrimaryButton(
            text = stringResource(
                if (lastAction) R.string.guide_done else R.string.guide_done_next
            ),
            onClick = { onStateChange(state.done(actions.size)) },
            iconRes = R.drawable.ic_check
        )

        // On the first step, show the prepared photo with its visual target.
        val visualTarget = answer.visualTarget
        // The photo shows only on the first step and only when both the image and the answer's
        // visual target exist. It is limited to a quarter of the available height.
        if (action.stepIndex == 0 && image != null && visualTarget != null) {
            Spacer(Modifier.height(16.dp))
            VisualTargetImage(
                image = image,
                target = visualTarget,
                maxHeightFraction = 0.25f
            )
        }

        // Offer a re-plan while the user is not yet stuck.
        if (!state.stuck && onShowMe != null) {
            Spacer(Modifier.height(16.dp))
            // The callback passes the result of state.notLikeThis() upward, which is expected to
            // make stuck true and so swap this button for the show-me offer.
            PhoneHelpSecondaryButton(
                text = stringResource(R.string.guide_not_like_this),
                onClick = { onStateChange(state.notLikeThis()) }
            )
        }

        Spacer(Modifier.height(12.dp))
        // Exit is always shown and calls the same onExit as the scaffold's back action.
        PhoneHelpSecondaryButton(
            text = stringResource(R.string.guide_exit),
            onClick = onExit
        )
    }
}

/**
 * The read-aloud button: starts or stops reading the current step aloud.
 */
@Composable
private fun ReadAloudButton(speaking: Boolean, onClick: () -> Unit) {
    // The spoken description and the visible label come from different strings, so screen readers
    // can hear a fuller phrase than the one on the button.
    val description = stringResource(
        if (speaking) R.string.guide_read_aloud_stop
        else R.string.guide_read_aloud_description
    )
    // The minimum tap height is set on both the Surface and the inner Box, so neither the touch
    // area nor the centred label can shrink below it.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .heightIn(min = PhoneHelpSpec.MinimumTapTarget)
            .semantics { contentDescription = description },
        shape = RoundedCornerShape(18.dp),
        color = ReadAloudBackground,
        contentColor = TealDeep
    ) {
        Box(
            modifier = Modifier
                .heightIn(min = PhoneHelpSpec.MinimumTapTarget)
                .padding(horizontal = 18.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            Text(
                text = stringResource(
                    if (speaking) R.string.guide_read_aloud_stop_label
                    else R.string.guide_read_aloud
                ),
                style = MaterialTheme.typography.bodyLarge.copy(fontSize = 20.sp),
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * One shape is shared by the card's shadow and its Surface, so the shadow outline matches the
 * card's corners.
 */
private val GuideCardShape = RoundedCornerShape(24.dp)

/** Light teal ground of the read-aloud button. */
private val ReadAloudBackground = Color(0xFFE3F3F4)

/**
 * The walkthrough has run out of steps; the only way out is back to the
 * answer.
 */
@Composable
private fun GuideFinished(onBackToAnswer: () -> Unit, contentPadding: PaddingValues) {
    // Both the scaffold's back action and the button below lead to onBackToAnswer. No scrollKey is
    // passed here.
    PhoneHelpScaffold(
        title = stringResource(R.string.guide_finished_title),
        onBack = onBackToAnswer,
        bottomPadding = contentPadding.calculateBottomPadding() + 24.dp
    ) {
        // The text is centred at full width with 28.dp of vertical padding, which sets it apart
        // from the button below.
        Text(
            text = stringResource(R.string.guide_finished_text),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 28.dp),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 24.sp, lineHeight = 32.sp),
            fontWeight = FontWeight.Bold,
            color = Ink
        )
        PhoneHelpPrimaryButton(
            text = stringResource(R.string.guide_back_to_answer),
            onClick = onBackToAnswer
        )
    }
}

// --- Preview -------------------------------------------------------------

@Composable
@Preview(
    showBackground = true,
    name = "Walkthrough, showing how to send an SMS"
)
/**
 * The preview starts from a default StepGuideState with onShowMe null, so it shows the first
 * action with neither the show-me offer nor the not-like-this button. Read-aloud uses the silent
 * speaker here.
 */
private fun StepGuideScreenPreview() = ZenvaliaTheme {
    StepGuideScreen(
        answer = PhoneHelpPreviewData.guidedAnswer,
        image = null,
        state = StepGuideState(),
        onStateChange = {},
        onExit = {},
        onShowMe = null
    )
}

/** The smallest sample the preview needs: two steps, one with two how-to lines. */
private object PhoneHelpPreviewData {
    /**
     * howTo holds one list per step in the same order as steps. Here the first step has no how-to
     * lines and the second has two.
     */
    val guidedAnswer = PhoneHelpAnswer(
        title = "Skicka ett sms",
        steps = listOf("Öppna Meddelanden.", "Skriv ditt meddelande."),
        howTo = listOf(emptyList(), listOf("Tryck på rutan längst ned.", "Tryck på pilen för att skicka.")),
    )
}
