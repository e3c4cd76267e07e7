/*
 * Chooses which phone-help screen to show for a request's result and draws the answer screen with
 * its steps. PhoneHelpAnswerRoute maps each result to a loading, error, out-of-scope or answer
 * screen. PhoneHelpAnswerScreen holds two pieces of saveable state, both keyed on the answer:
 * whether the step guide is open and how far it has got. While the guide is open it replaces the
 * whole screen. Otherwise PhoneHelpAnswerContent receives both state holders as MutableState, so
 * its start-guide button can reset and open the guide directly. Each answer step becomes a
 * StepCard with an optional settings button and an expandable how-to list, whose lines can carry
 * camera buttons.
 */
package se.zenvalia.app.ui.phonehelp

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import se.zenvalia.app.R
import se.zenvalia.app.phonehelp.AnswerSourceType
import se.zenvalia.app.phonehelp.CameraAction
import se.zenvalia.app.phonehelp.PhoneHelpAnswer
import se.zenvalia.app.phonehelp.PhoneHelpNextAction
import se.zenvalia.app.phonehelp.PhoneHelpResult
import se.zenvalia.app.phonehelp.PreparedImage
import se.zenvalia.app.phonehelp.StepGuideState
import se.zenvalia.app.phonehelp.SystemAction
import se.zenvalia.app.ui.theme.AppBackground
import se.zenvalia.app.ui.theme.Ink
import se.zenvalia.app.ui.theme.InkSecondary
import se.zenvalia.app.ui.theme.LinkBlueSurface
import se.zenvalia.app.ui.theme.SoftShadow
import se.zenvalia.app.ui.theme.TealDeep
import se.zenvalia.app.ui.theme.ZenvaliaTheme

/**
 * Lets rememberSaveable keep a StepGuideState across recreation by flattening it with toList and
 * rebuilding it with StepGuideState.fromList. Restore must accept exactly the list that save
 * produced. As with any listSaver, every item in that list must be a type the saved-state registry
 * can store.
 */
private val GuideStateSaver: Saver<StepGuideState, *> =
    listSaver(
        save = { it.toList() },
        restore = { StepGuideState.fromList(it) },
    )

/** Picks the screen to show for the given [result]. */
@Composable
fun PhoneHelpAnswerRoute(
    result: PhoneHelpResult,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onWorked: () -> Unit,
    onMoreHelp: () -> Unit,
    onShowMe: () -> Unit,
    contentPadding: PaddingValues = PaddingValues(),
    isFavorite: Boolean? = null,
    onToggleFavorite: () -> Unit = {},
    onAskAboutTech: () -> Unit = {},
    onGoHome: () -> Unit = {},
    onShowCamera: () -> Unit = onShowMe,
    onWriteProductName: () -> Unit = onMoreHelp,
    onSendFollowUp: ((String) -> Unit)? = null,
) {
    // Error and Idle share the generic error screen, and its button retries. DailyLimitReached
    // gets its own texts and its button calls onGoHome, which does nothing unless the caller
    // passes it. TooFast has its own title and message but reuses the retry button text and
    // onRetry.
    when (result) {
        PhoneHelpResult.Loading -> PhoneHelpLoadingScreen(
            onBack = onBack,
            contentPadding = contentPadding,
        )
        PhoneHelpResult.Error,
        PhoneHelpResult.Idle,
        -> PhoneHelpErrorScreen(
            title = stringResource(R.string.phone_help_error_title),
            message = stringResource(R.string.phone_help_error_message),
            buttonText = stringResource(R.string.phone_help_error_retry),
            onBack = onBack,
            onButtonClick = onRetry,
            contentPadding = contentPadding,
        )
        PhoneHelpResult.DailyLimitReached -> PhoneHelpErrorScreen(
            title = stringResource(R.string.phone_help_daily_limit_title),
            message = stringResource(R.string.phone_help_daily_limit_message),
            buttonText = stringResource(R.string.phone_help_daily_limit_home),
            onBack = onBack,
            onButtonClick = onGoHome,
            contentPadding = contentPadding,
        )
        PhoneHelpResult.TooFast -> PhoneHelpErrorScreen(
            title = stringResource(R.string.phone_help_too_fast_title),
            message = stringResource(R.string.phone_help_too_fast_message),
            buttonText = stringResource(R.string.phone_help_error_retry),
            onBack = onBack,
            onButtonClick = onRetry,
            contentPadding = contentPadding,
        )
        is PhoneHelpResult.Success ->
            if (!result.answer.inScope) {
                // An out-of-scope answer shows none of its content. The screen repeats only the
                // question, the follow-up and the image, and offers onAskAboutTech.
                OutOfScopeScreen(
                    question = result.question,
                    followUp = result.followUp,
                    image = result.image,
                    onBack = onBack,
                    onAskAboutTech = onAskAboutTech,
                    contentPadding = contentPadding,
                )
            } else {
                // onShowMe is passed twice, for the answer's show-me button and for the guide's
                // show-me. Two route parameters have defaults taken from other callbacks:
                // onShowCamera defaults to onShowMe and onWriteProductName defaults to onMoreHelp.
                // A caller that omits them gets those callbacks on the camera and product-name
                // buttons.
                PhoneHelpAnswerScreen(
                    question = result.question,
                    answer = result.answer,
                    onBack = onBack,
                    onWorked = onWorked,
                    onMoreHelp = onMoreHelp,
                    image = result.image,
                    followUp = result.followUp,
                    contentPadding = contentPadding,
                    isFavorite = isFavorite,
                    onToggleFavorite = onToggleFavorite,
                    guideShowMe = onShowMe,
                    onShowMe = onShowMe,
                    onShowCamera = onShowCamera,
                    onWriteProductName = onWriteProductName,
                    onSendFollowUp = onSendFollowUp,
                )
            }
    }
}

/**
 * Shows either the step guide or the scrolling answer, never both. The guide flag and the guide
 * state are remembered per answer, so a different answer starts closed with a fresh guide state.
 */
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
    // takeIf turns the callback into null when follow-up actions are hidden. StepCard and
    // HowToList then show no camera buttons, and the guide receives no camera handler.
    val cameraAction = onShowCamera.takeIf { showFollowUpActions }
    // The follow-up field is also dropped when the answer's next action is WriteProductName. The
    // product-name button handles that answer instead. Whether this value is null also decides
    // imeAware below.
    val sendFollowUpAction = onSendFollowUp.takeIf {
        showFollowUpActions &&
            answer.nextAction != PhoneHelpNextAction.WriteProductName
    }
    // rememberSaveable keyed on answer keeps the guide open through recreation but closes it when
    // a new answer arrives.
    val showGuideState = rememberSaveable(answer) { mutableStateOf(false) }
    var showGuide by showGuideState
    // This is saved through GuideStateSaver, so progress inside an open guide survives recreation.
    // A new answer replaces it with a default StepGuideState.
    val guideStateHolder = rememberSaveable(answer, stateSaver = GuideStateSaver) {
        mutableStateOf(StepGuideState())
    }
    var guideState by guideStateHolder
    // This handler is enabled only while the guide is showing, so system back closes the guide
    // instead of leaving the screen. When the guide is closed, back goes to whatever handles it
    // outside this screen.
    BackHandler(enabled = showGuide) { showGuide = false }
    if (showGuide) {
        // onStateChange writes each new guide state back into the saveable holder. Without it the
        // guide's progress would not be kept across recomposition or recreation.
        StepGuideScreen(
            answer = answer,
            image = image,
            state = guideState,
            onStateChange = { guideState = it },
            onExit = { showGuide = false },
            onShowMe = guideShowMe,
            contentPadding = contentPadding,
            onShowCamera = cameraAction,
        )
        // The early return skips the scaffold entirely, so the answer content and its remembered
        // state are not composed while the guide is open.
        return
    }
    // The bottom padding is the caller's bottom inset plus 24dp. The content call passes its
    // arguments by position, so their order must match PhoneHelpAnswerContent's parameters.
    // onShowMe lands in onVisualHelpClick, onMoreHelp in onNotClear, sendFollowUpAction in
    // onContinue and cameraAction in onShowCamera.
    PhoneHelpScaffold(
        title = answer.title,
        onBack = onBack,
        modifier = modifier,
        bottomPadding = contentPadding.calculateBottomPadding() + 24.dp,
        scrollKey = answer,
        imeAware = sendFollowUpAction != null,
        content = {
            PhoneHelpAnswerContent(
                question,
                followUp,
                image,
                answer,
                showFollowUpActions,
                onShowMe,
                guideStateHolder,
                showGuideState,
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

/**
 * Lays the answer out top to bottom in a fixed order. The question comes first, then the image,
 * show-me, the guide button and the numbered steps. After them come the product-name help, hint,
 * source, favorite, worked, more help, follow-up field and delete. Each block appears only when
 * its data or callback is present, and each brings its own spacer so gaps vanish with it.
 */
@Composable
internal fun ColumnScope.PhoneHelpAnswerContent(
    question: String,
    followUp: String?,
    image: PreparedImage?,
    answer: PhoneHelpAnswer,
    showFollowUpActions: Boolean,
    onVisualHelpClick: () -> Unit,
    stepGuideState: MutableState<StepGuideState>,
    guideOpen: MutableState<Boolean>,
    onWriteProductNameClick: (() -> Unit)?,
    favorite: Boolean?,
    onToggleFavorite: () -> Unit,
    onWorked: () -> Unit,
    onNotClear: () -> Unit,
    onContinue: ((String) -> Unit)?,
    onDelete: (() -> Unit)?,
    onShowCamera: (() -> Unit)?
) {
    // null is passed for the image so the question card shows no thumbnail. The image is drawn
    // once, just below, with the answer's visual target.
    QuestionCard(question, followUp, null)
    if (image != null) {
        Spacer(Modifier.height(14.dp))
        VisualTargetImage(image, answer.visualTarget)
    }
    // The show-me section needs both visible follow-up actions and ShowMe as the answer's next
    // action.
    if (showFollowUpActions && answer.nextAction == PhoneHelpNextAction.ShowMe) {
        ShowMeSection(answer.visualHelpText, onVisualHelpClick)
    }
    if (StepGuideState.canGuide(answer)) {
        Spacer(Modifier.height(16.dp))
        // Pressing this button resets the guide to a fresh StepGuideState before opening it. Any
        // earlier saved progress is discarded, and each press starts the guide from the beginning.
        PhoneHelpSecondaryButton(stringResource(R.string.guide_start), {
            stepGuideState.value = StepGuideState()
            guideOpen.value = true
        })
    }
    Spacer(Modifier.height(16.dp))
    val settingsLauncher = rememberSettingsLauncher()
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Steps are numbered from 1, while the per-step lookups use the zero-based index. For
        // example, the third step is labelled 3 and reads systemActionFor(2) and howToFor(2).
        answer.steps.forEachIndexed { index, step ->
            // Only offer a system action when the settings launcher can open it
            val action = answer.systemActionFor(index)?.takeIf { settingsLauncher.canOpen(it) }
            // The camera list gets one entry per how-to line, built from that line's index. A step
            // at index 0 with three how-to lines yields [cameraActionFor(0,0),
            // cameraActionFor(0,1), cameraActionFor(0,2)], and null entries mean no camera button
            // for that line. If the action was filtered out, the settings lambda does nothing.
            StepCard(
                index + 1,
                step,
                answer.howToFor(index),
                answer,
                action,
                { action?.let(settingsLauncher::open) },
                answer.howToFor(index).indices.map { answer.cameraActionFor(index, it) },
                onShowCamera
            )
        }
    }
    // Needs all three conditions: follow-up actions shown, a write-product-name next action, and a
    // non-null callback. The button and its help appear together or not at all.
    if (showFollowUpActions && answer.nextAction == PhoneHelpNextAction.WriteProductName && onWriteProductNameClick != null) {
        Spacer(Modifier.height(14.dp))
        PhoneHelpPrimaryButton(stringResource(R.string.phone_help_answer_write_product_name), onWriteProductNameClick)
        WhereIsNameHelp(answer)
    }
    // The hint text is inserted as an argument into a formatted string resource. Nothing is drawn
    // when extraHint is null.
    answer.extraHint?.let { Text(stringResource(R.string.phone_help_answer_hint, it), color = InkSecondary, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(start = 8.dp, top = 14.dp, end = 8.dp)) }
    answer.sourceType?.let { SourceLine(it) }
    // favorite works as three states. null hides the favorite button, while true and false show it
    // in the saved or unsaved look.
    favorite?.let {
        Spacer(Modifier.height(20.dp))
        FavoriteButton(it, onToggleFavorite)
    }
    if (answer.canHaveWorked) {
        Spacer(Modifier.height(20.dp))
        PhoneHelpPrimaryButton(stringResource(R.string.phone_help_answer_worked), onWorked, iconRes = R.drawable.ic_check)
    }
    if (showFollowUpActions) {
        // The gap above the more-help button shrinks to 12dp when the worked button sits just
        // above it. Otherwise it stays at 20dp, the same as the gap above the worked button.
        Spacer(Modifier.height(if (answer.canHaveWorked) 12.dp else 20.dp))
        PhoneHelpSecondaryButton(stringResource(R.string.phone_help_answer_more_help), onNotClear)
    }
    // The follow-up field depends only on onContinue. Upstream, onContinue is already null when
    // follow-up actions are hidden or the next action is WriteProductName.
    if (onContinue != null) {
        Spacer(Modifier.height(28.dp))
        ContinueField(onContinue, answer)
    }
    // The delete button is not gated by showFollowUpActions; it appears whenever a delete callback
    // is given.
    if (onDelete != null) {
        Spacer(Modifier.height(12.dp))
        PhoneHelpSecondaryButton(stringResource(R.string.history_delete), onDelete)
    }
}

/**
 * Shows a toggle that expands three numbered tips on where to find a product name. The open flag
 * is saveable and keyed on the answer, so it survives recreation but closes for a new answer.
 */
@Composable
private fun WhereIsNameHelp(answer: PhoneHelpAnswer) {
    val isOpen = rememberSaveable(answer) { mutableStateOf(false) }
    Spacer(Modifier.height(12.dp))
    // The button label switches between show and hide wording to match the open flag.
    val label = stringResource(if (isOpen.value) R.string.phone_help_where_is_name_hide else R.string.phone_help_where_is_name)
    PhoneHelpSecondaryButton(label, { isOpen.value = !isOpen.value })
    AnimatedVisibility(
        visible = isOpen.value
    ) {
        Surface(color = LinkBlueSurface, shape = RoundedCornerShape(18.dp), modifier = Modifier.fillMaxWidth().padding(top = 6.dp)) {
            Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The three tips come from fixed string resources and are numbered 1 to 3. Each
                // tip is cut to three lines with an ellipsis.
                listOf(R.string.phone_help_where_is_name_tip_1, R.string.phone_help_where_is_name_tip_2, R.string.phone_help_where_is_name_tip_3).forEachIndexed { index, tip ->
                    Text("${index + 1}. ${stringResource(tip)}", color = InkSecondary, style = MaterialTheme.typography.bodyLarge, maxLines = 3, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}

/**
 * This shared shape is used by the question card, the out-of-scope card and every step card,
 * including their shadows.
 */
private val CardShape = RoundedCornerShape(24.dp)

@Composable
private fun SourceLine(source: AnswerSourceType) {
    // The when is used as an expression, so it must cover every AnswerSourceType. Adding a source
    // type will not compile until it gets a label here.
    val label = stringResource(
        when (source) {
            AnswerSourceType.Manufacturer -> R.string.phone_help_source_manufacturer
            AnswerSourceType.ThirdPartyManual -> R.string.phone_help_source_manual
            AnswerSourceType.OtherWeb -> R.string.phone_help_source_web
        }
    )
    Text(
        text = label,
        style = MaterialTheme.typography.bodyMedium,
        color = InkSecondary,
        modifier = Modifier.padding(start = 8.dp, end = 8.dp, top = 10.dp)
    )
}

/**
 * Resultatskärmen för frågor utanför det appen kan svara på: frågekortet överst,
 * ett förklarande kort och en knapp för att ställa en teknikfråga i stället.
 */
@Composable
private fun OutOfScopeScreen(
    question: String,
    followUp: String?,
    image: PreparedImage?,
    onBack: () -> Unit,
    onAskAboutTech: () -> Unit,
    contentPadding: PaddingValues,
) {
    // The bottom padding follows the same rule as the other screens: the caller's bottom inset
    // plus 24dp.
    PhoneHelpScaffold(
        title = stringResource(R.string.out_of_scope_title),
        onBack = onBack,
        bottomPadding = contentPadding.calculateBottomPadding() + 24.dp,
    ) {
        // Unlike the answer content, this screen passes the image to the question card, so its
        // thumbnail shows inside the card.
        QuestionCard(question, followUp, image)

        Spacer(modifier = Modifier.height(16.dp))

        // Kort med mjuk skugga som inte klipps av formen.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 6.dp,
                    shape = CardShape,
                    clip = false,
                    ambientColor = SoftShadow.copy(alpha = .15f),
                    spotColor = SoftShadow.copy(alpha = .2f),
                ),
            shape = CardShape,
            color = Color.White,
            contentColor = Ink,
        ) {
            Text(
                text = stringResource(R.string.out_of_scope_body),
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(20.dp),
            )
        }

        Spacer(modifier = Modifier.height(20.dp))

        // This is the only action on the screen apart from back. It hands control to
        // onAskAboutTech.
        PhoneHelpPrimaryButton(
            text = stringResource(R.string.out_of_scope_ask),
            onClick = onAskAboutTech
        )
    }
}

@Composable
private fun PhoneHelpLoadingScreen(
    onBack: () -> Unit,
    contentPadding: PaddingValues,
) {
    // The loading body comes from PhoneHelpAnswerSlots.loadingContent, which receives this
    // ColumnScope as its receiver.
    PhoneHelpScaffold(
        title = stringResource(R.string.phone_help_loading_title),
        onBack = onBack,
        bottomPadding = contentPadding.calculateBottomPadding() + 24.dp
    ) {
        PhoneHelpAnswerSlots.loadingContent(this)
    }
}

/**
 * Draws one error screen with a centred message and a single primary button. The route reuses it
 * for the Error, Idle, DailyLimitReached and TooFast results, changing only the texts and the
 * button callback.
 */
@Composable
private fun PhoneHelpErrorScreen(
    title: String,
    message: String,
    buttonText: String,
    onBack: () -> Unit,
    onButtonClick: () -> Unit,
    contentPadding: PaddingValues,
) {
    PhoneHelpScaffold(
        title = title,
        onBack = onBack,
        bottomPadding = contentPadding.calculateBottomPadding() + 24.dp,
    ) {
        // The message is enlarged to 22sp on a 30sp line height and centred across the full width.
        Text(
            text = message,
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = 22.sp,
                lineHeight = 30.sp
            ),
            color = Ink,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 24.dp)
        )
        PhoneHelpPrimaryButton(text = buttonText, onClick = onButtonClick)
    }
}

/**
 * Draws the optional explanation and the camera-icon show-me button. The 14dp spacer is added even
 * when there is no text.
 */
@Composable
private fun ShowMeSection(
    text: String?,
    onShowMe: () -> Unit,
) {
    // Valfri förklarande text ovanför "Visa mig"-knappen.
    Spacer(modifier = Modifier.height(14.dp))
    if (text != null) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 20.sp, lineHeight = 27.sp),
            color = Ink,
            modifier = Modifier.padding(start = 8.dp, end = 8.dp, bottom = 10.dp),
        )
    }
    // Every show-me press goes straight to onShowMe, which the route supplies.
    PhoneHelpPrimaryButton(
        text = stringResource(R.string.phone_help_answer_show_me),
        onClick = onShowMe,
        iconRes = R.drawable.ic_camera,
    )
}

@Composable
private fun QuestionCard(
    question: String,
    followUp: String?,
    image: PreparedImage?,
) {
    // A fixed white surface with Ink text, so the card looks the same whatever the theme's surface
    // colours are.
    Surface(
        modifier =
            Modifier
                .fillMaxWidth()
                // Read the whole card as one unit by screen readers.
                .semantics(mergeDescendants = true) {},
        shape = CardShape,
        color = Color.White,
        contentColor = Ink,
    ) {
        Column(
            Modifier.padding(
                horizontal = 20.dp,
                vertical = 12.dp,
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The label is bold and secondary-coloured at 17sp to set it apart from the 21sp
            // question text below it.
            Text(
                stringResource(R.string.phone_help_answer_question_label),
                color = InkSecondary,
                fontWeight = FontWeight.Bold,
                style =
                    MaterialTheme.typography.labelLarge.copy(
                        fontSize = 17.sp,
                    ),
            )
            Spacer(Modifier.height(4.dp))
            Text(question, style = MaterialTheme.typography.bodyLarge.copy(fontSize = 21.sp, lineHeight = 28.sp))

            // The follow-up label and text are added only when a follow-up exists. They use the
            // same spacing and sizes as the question so both read alike.
            followUp?.let {
                Spacer(Modifier.height(10.dp))
                Text(
                    stringResource(R.string.phone_help_answer_follow_up_label),
                    color = InkSecondary,
                    fontWeight = FontWeight.Bold,
                    style =
                        MaterialTheme.typography.labelLarge.copy(
                            fontSize = 17.sp,
                        ),
                )
                Spacer(Modifier.height(4.dp))
                Text(it, style = MaterialTheme.typography.bodyLarge.copy(fontSize = 21.sp, lineHeight = 28.sp))
            }

            image?.let {
                // remember keyed on the image converts its preview bitmap once per image, rather
                // than on every recomposition.
                val bitmap = remember(it) { it.preview.asImageBitmap() }
                Spacer(Modifier.height(10.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // contentDescription is null because the label text beside the image is read
                    // instead. The card merges its descendants for screen readers.
                    Image(
                        bitmap = bitmap,
                        contentDescription = null,
                        modifier =
                            Modifier
                                .size(72.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(AppBackground),
                        contentScale = ContentScale.Fit,
                    )
                    Spacer(Modifier.width(12.dp))
                    Text(
                        stringResource(R.string.phone_help_answer_image_label),
                        color = InkSecondary,
                        fontWeight = FontWeight.Bold,
                        style =
                            MaterialTheme.typography.labelLarge.copy(
                                fontSize = 17.sp,
                            ),
                    )
                }
            }
        }
    }
}

/**
 * This indent equals the 56dp number circle plus the 16dp spacer in StepRow (56 + 16 = 72). It
 * lines up the settings button, the how-to button and the how-to list with the step text.
 */
private val StepTextIndent = 72.dp

private val HowToBackground = Color(0xFFE3F3F4)
private val HowToShape = RoundedCornerShape(18.dp)

// One numbered answer step: its text, an optional settings button and an expandable how-to list.
@Composable
private fun StepCard(
  number: Int,
  text: String,
  howTo: List<String>,
  answerKey: Any?,
  systemAction: SystemAction? = null,
  onOpenSettings: () -> Unit = {},
  cameraActions: List<CameraAction?> = emptyList(),
  onShowCamera: (() -> Unit)? = null,
) {
  // The label is formatted with the step number. It becomes the spoken description of the number
  // circle in StepRow.
  val stepLabel = stringResource(R.string.phone_help_answer_step_label, number)
  // Keyed on the answer so the expand-state resets when the answer changes.
  var expanded by rememberSaveable(answerKey) { mutableStateOf(false) }
  Surface(
    shape = CardShape, color = Color.White, contentColor = Ink,
    modifier = Modifier
      .fillMaxWidth()
      .shadow(
        elevation = 6.dp,
        shape = CardShape,
        ambientColor = SoftShadow.copy(alpha = 0.15f),
        spotColor = SoftShadow.copy(alpha = 0.2f),
      ),
  ) {
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
      StepRow(number, text, stepLabel)
      // Only steps with a system action get the settings button.
      if (systemAction != null) {
        OpenSettingsButton(
          systemAction,
          onOpenSettings,
          Modifier.padding(start = StepTextIndent, top = 8.dp),
          compact = true,
        )
      }
      if (howTo.isNotEmpty()) {
        // When the step has a settings button, the how-to button switches to its "yourself"
        // wording and description.
        HowToButton(expanded, number, { expanded = !expanded }, systemAction != null)
        // The how-to list is only composed into view while expanded. Collapsing animates it away.
        AnimatedVisibility(visible = expanded) {
          HowToList(howTo, cameraActions, onShowCamera)
        }
      }
    }
  }
}

/**
 * Draws the teal number circle and the step text in one row. The text takes the remaining width
 * and wraps beside the circle.
 */
@Composable
private fun StepRow(
    number: Int,
    text: String,
    stepLabel: String,
) {
    // The whole row is read out as one accessibility node.
    Row(
        modifier = Modifier.semantics(mergeDescendants = true) {},
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // clearAndSetSemantics replaces the circle's bare digit with the formatted step label for
        // screen readers.
        Box(
            modifier = Modifier
                .size(56.dp)
                .background(TealDeep, CircleShape)
                .clearAndSetSemantics { contentDescription = stepLabel },
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = number.toString(),
                color = Color.White,
                fontSize = 30.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
        Spacer(Modifier.width(16.dp))
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 21.sp, lineHeight = 28.sp),
        )
    }
}

private val FavoriteRed = Color(0xFFC62839)
private val FavoriteBackground = Color(0xFFFDECEE)

/**
 * Draws a full-width outlined favorite button in one red colour. The background, the leading
 * symbol and the spoken description all depend on isFavorite, and a click is passed straight to
 * onClick.
 */
@Composable
private fun FavoriteButton(
    isFavorite: Boolean,
    onClick: () -> Unit,
) {
    // Screen readers hear a saved or an add description chosen by isFavorite, because the
    // semantics here set the content description.
    val buttonDescription = stringResource(
        if (isFavorite) R.string.favorite_saved_description else R.string.favorite_add_description,
    )
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .semantics { contentDescription = buttonDescription },
        shape = RoundedCornerShape(28.dp),
        color = if (isFavorite) FavoriteBackground else Color.White,
        contentColor = FavoriteRed,
        border = BorderStroke(2.dp, FavoriteRed),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            // A saved favorite shows a star, otherwise a plus. Both use the same style and colour.
            when {
                isFavorite -> Text(
                    text = "★",
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    color = FavoriteRed,
                )
                else -> Text(
                    text = "+",
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    color = FavoriteRed,
                )
            }
            Spacer(Modifier.width(8.dp))
            Text(
                text = stringResource(R.string.favorite_add),
                style = MaterialTheme.typography.bodyLarge,
                color = FavoriteRed,
            )
        }
    }
}

/**
 * Shows a bold 22sp label chosen by saved, in a box at least 64dp tall with 20dp horizontal
 * padding.
 */
@Composable
private fun FavoriteButtonLabel(saved: Boolean) {
                    Box(
                        modifier = Modifier
                            .heightIn(min = 64.dp)
                            .padding(horizontal = 20.dp, vertical = 10.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(
                                if (saved) R.string.favorite_saved else R.string.favorite_add
                            ),
                            style = MaterialTheme.typography.titleLarge.copy(fontSize = 22.sp),
                            fontWeight = FontWeight.Bold,
                        )
                    }
}

/**
 * Draws the pill button that toggles a step's how-to list. Its text and spoken description depend
 * on whether the list is expanded and whether the step also has a settings button.
 */
@Composable
private fun HowToButton(
    expanded: Boolean,
    number: Int,
    onClick: () -> Unit,
    yourself: Boolean = false,
) {
        // Both description variants are formatted with the step number, so the spoken text names
        // which step the button belongs to.
        val description = stringResource(
            if (yourself) {
                R.string.phone_help_answer_how_to_yourself_description
            } else {
                R.string.phone_help_answer_how_to_description
            },
            number,
        )
    // The minimum tap-target height is applied to both the surface and its inner box. The whole
    // area is then tappable, and the text stays vertically centred within it.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .padding(start = StepTextIndent, top = 8.dp)
            .heightIn(min = PhoneHelpSpec.MinimumTapTarget)
            .semantics {
                // The description is only set while collapsed.
                if (!expanded) contentDescription = description
            },
        shape = HowToShape,
        color = HowToBackground,
        contentColor = TealDeep,
    ) {
        Box(
            modifier = Modifier
                .heightIn(min = PhoneHelpSpec.MinimumTapTarget)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // When expanded, the hide text wins over either show wording. The "yourself" flag only
            // matters while the list is collapsed.
            Text(
                text = stringResource(
                    if (expanded) {
                        R.string.phone_help_answer_how_to_hide
                    } else if (yourself) {
                        R.string.phone_help_answer_how_to_yourself
                    } else {
                        R.string.phone_help_answer_how_to
                    }
                ),
                style = MaterialTheme.typography.bodyLarge.copy(fontSize = 19.sp),
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Draws a step's how-to lines as a numbered, indented list on a rounded background. A camera
 * button appears under any line that has a camera action, as long as a handler is given.
 */
@Composable
private fun HowToList(
    howTo: List<String>,
    cameraActions: List<CameraAction?> = emptyList(),
    onShowCamera: (() -> Unit)? = null,
) {
    Column(
        modifier =
            Modifier
                .padding(start = StepTextIndent, top = 10.dp)
                .fillMaxWidth()
                .background(AppBackground, HowToShape)
                .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        howTo.forEachIndexed { index, step ->
            // Number and step text are announced together as one item.
            Row(
                modifier = Modifier.semantics(mergeDescendants = true) {},
                verticalAlignment = Alignment.Top,
            ) {
                // The number column is a fixed 28dp wide, so each line's text starts at the same x
                // position whatever the number.
                Text(
                    text = "${index + 1}.",
                    modifier = Modifier.width(28.dp),
                    color = TealDeep,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyLarge.copy(fontSize = 19.sp, lineHeight = 26.sp),
                )
                Text(
                    text = step,
                    modifier = Modifier.weight(1f),
                    color = Ink,
                    style = MaterialTheme.typography.bodyLarge.copy(fontSize = 19.sp, lineHeight = 26.sp),
                )
            }
            // Camera button for this step, shown only when it has an action and a handler is given.
            val action = cameraActions.getOrNull(index)
            if (action != null && onShowCamera != null) {
                // The 28dp start padding matches the number column's width, so the camera button
                // lines up with the line's text rather than its number.
                CameraActionButton(action, onShowCamera, modifier = Modifier.padding(start = 28.dp), true)
            }
        }
    }
}

@Preview
@Composable
private fun PhoneHelpAnswerScreenPreview() {
    ZenvaliaTheme { }
}
