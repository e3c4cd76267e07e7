package se.zenvalia.app.ui.phonehelp

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import se.zenvalia.app.R
import se.zenvalia.app.phonehelp.PhoneHelpResult
import se.zenvalia.app.phonehelp.StepGuideState

private val CardShape = RoundedCornerShape(24.dp)

private val HowToBackground = Color(0xFFE3F3F4)

private val HowToShape = RoundedCornerShape(18.dp)

private val StepTextIndent = 72.dp

private val FavoriteRed = Color(0xFFC62839)

private val FavoriteBackground = Color(0xFFFDECEE)

/**
 * Stores a StepGuideState as a plain list so rememberSaveable can keep it across recreation.
 * StepGuideState.fromList must accept exactly what toList produces, or the restore step fails.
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
    when (result) {
        PhoneHelpResult.Loading -> PhoneHelpLoadingScreen(
            onBack = onBack,
            contentPadding = contentPadding,
        )
        // Idle is treated like Error, so the user gets a retry button rather than a blank screen.
        PhoneHelpResult.Error,
        PhoneHelpResult.Idle,
        -> PhoneHelpErrorScreen(
            title = stringResource(R.string.phone_help_error_title),
            message = stringResource(R.string.phone_help_error_message),
            retryLabel = stringResource(R.string.phone_help_error_retry),
            onBack = onBack,
            onRetry = onRetry,
            contentPadding = contentPadding,
        )
        // Retrying cannot help once the daily limit is reached, so the action button goes home
        // through onGoHome instead of onRetry.
        PhoneHelpResult.DailyLimitReached -> PhoneHelpErrorScreen(
            title = stringResource(R.string.phone_help_daily_limit_title),
            message = stringResource(R.string.phone_help_daily_limit_message),
            retryLabel = stringResource(R.string.phone_help_daily_limit_home),
            onBack = onBack,
            onRetry = onGoHome,
            contentPadding = contentPadding,
        )
        // Only the title and message change here; the button keeps the normal retry label and
        // still calls onRetry.
        PhoneHelpResult.TooFast -> PhoneHelpErrorScreen(
            title = stringResource(R.string.phone_help_too_fast_title),
            message = stringResource(R.string.phone_help_too_fast_message),
            retryLabel = stringResource(R.string.phone_help_error_retry),
            onBack = onBack,
            onRetry = onRetry,
            contentPadding = contentPadding,
        )
        is PhoneHelpResult.Success ->
            if (!result.answer.inScope) {
                // Off-topic answers get their own screen, and its action calls onAskAboutTech
                // instead of re-sending the same question.
                OutOfScopeScreen(
                    question = result.question,
                    followUp = result.followUp,
                    image = result.image,
                    onBack = onBack,
                    onRetry = onAskAboutTech,
                    contentPadding = contentPadding,
                )
            } else {
                // The favorite toggle is shown only when isFavorite is passed, because it defaults
                // to null.
                PhoneHelpAnswerScreen(
                    question = result.question,
                    answer = result.answer,
                    onBack = onBack,
                    onWorked = onWorked,
                    onMoreHelp = onMoreHelp,
                    image = result.image,
                    followUpLabel = result.followUp,
                    contentPadding = contentPadding,
                    isFavorite = isFavorite,
                    onToggleFavorite = onToggleFavorite,
                    onAskAboutTech = onShowMe,
                    onShowMe = onShowMe,
                    onShowCamera = onShowCamera,
                    onWriteProductName = onWriteProductName,
                    onSendFollowUp = onSendFollowUp,
                )
            }
    }
}
