/*
 * Shows a follow-up menu where the user picks one of four preset replies or chooses to speak or
 * write instead. All strings are resolved once at the top of the screen composable. Each choice
 * card calls onChoice with a request text and a FollowUpType, while the speak and write buttons go
 * straight to their own callbacks. ChoiceCard draws each tappable option, and the preview renders
 * the screen with empty callbacks.
 */
package se.zenvalia.app.ui.phonehelp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import se.zenvalia.app.R
import se.zenvalia.app.phonehelp.FollowUpType
import se.zenvalia.app.ui.theme.Ink
import se.zenvalia.app.ui.theme.SkyAccent
import se.zenvalia.app.ui.theme.SoftShadow
import se.zenvalia.app.ui.theme.ZenvaliaTheme

/**
 * The card's shadow and its Surface both use this shape, so the shadow outline matches the rounded
 * corners.
 */
private val ChoiceShape = RoundedCornerShape(24.dp)

/**
 * The screen keeps no state of its own: every user action leaves through a callback, so the caller
 * decides navigation and what happens to the chosen request.
 */
@Composable
fun PhoneHelpFollowUpScreen(
    onBack: () -> Unit,
    onChoice: (String, FollowUpType) -> Unit,
    onSpeak: () -> Unit,
    onWrite: () -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
) {
    // These are resolved here rather than inside the click lambdas, because stringResource is
    // composable and cannot run inside an onClick.
    val notFound = stringResource(R.string.phone_help_follow_up_not_found)
    val notWorking = stringResource(R.string.phone_help_follow_up_not_working)
    // otherRequest and wrongRequest are never displayed; they are only the texts passed to
    // onChoice by the last two cards.
    val otherRequest = stringResource(R.string.phone_help_follow_up_other_request)
    val wrongRequest = stringResource(R.string.phone_help_follow_up_wrong_request)
    PhoneHelpScaffold(
        title = stringResource(R.string.phone_help_follow_up_title),
        onBack = onBack,
        modifier = modifier,
        bottomPadding = contentPadding.calculateBottomPadding() + 24.dp,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // For these two cards the label on screen and the text sent to onChoice are the same
            // string.
            ChoiceCard(notFound) { onChoice(notFound, FollowUpType.NotFound) }
            ChoiceCard(notWorking) { onChoice(notWorking, FollowUpType.NotWorking) }
            // Here the label and the sent text differ: the card shows the
            // phone_help_follow_up_wrong text, but onChoice receives wrongRequest together with
            // PreviousAnswerWrong.
            ChoiceCard(stringResource(R.string.phone_help_follow_up_wrong)) {
                onChoice(wrongRequest, FollowUpType.PreviousAnswerWrong)
            }
            // Same pattern as above: the label comes from phone_help_follow_up_other, while
            // otherRequest is sent with SomethingElse.
            ChoiceCard(stringResource(R.string.phone_help_follow_up_other)) {
                onChoice(otherRequest, FollowUpType.SomethingElse)
            }
        }
        Spacer(Modifier.height(28.dp))
        // Marked as a heading for accessibility services, so it separates the card list from the
        // speak and write alternatives.
        Text(
            text = stringResource(R.string.phone_help_follow_up_or),
            modifier = Modifier
                .padding(start = 4.dp)
                .semantics { heading() },
            style = MaterialTheme.typography.titleLarge.copy(fontSize = 21.sp),
            color = Ink,
        )
        Spacer(Modifier.height(12.dp))
        PhoneHelpSecondaryButton(
            text = stringResource(R.string.phone_help_follow_up_speak),
            onClick = onSpeak,
            iconRes = R.drawable.ic_mic,
        )
        Spacer(Modifier.height(12.dp))
        PhoneHelpSecondaryButton(
            text = stringResource(R.string.phone_help_follow_up_write),
            onClick = onWrite,
            iconRes = R.drawable.ic_keyboard,
        )
    }
}

/**
 * A full-width card with the label on the left and a round arrow badge on the right; the whole
 * Surface handles the click.
 */
@Composable
private fun ChoiceCard(text: String, onClick: () -> Unit) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = 6.dp,
                shape = ChoiceShape,
                ambientColor = SoftShadow.copy(alpha = 0.15f),
                spotColor = SoftShadow.copy(alpha = 0.2f),
            ),
        shape = ChoiceShape,
        color = Color.White,
        contentColor = Ink,
        onClick = onClick,
    ) {
        Row(
            modifier = Modifier
                .heightIn(min = 80.dp)
                .padding(start = 20.dp, top = 14.dp, bottom = 14.dp, end = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = text,
                style = MaterialTheme.typography.titleLarge.copy(fontSize = 21.sp, lineHeight = 27.sp),
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(12.dp))
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .background(SkyAccent, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                    contentDescription = null,
                    modifier = Modifier.size(30.dp),
                    tint = Ink,
                )
            }
        }
    }
}

@Preview
@Composable
private fun PhoneHelpFollowUpScreenPreview() {
    ZenvaliaTheme {
        // Uses the default modifier and content padding, so the bottom padding in the preview is
        // just the extra 24 dp.
        PhoneHelpFollowUpScreen(
            onBack = {},
            onChoice = { _, _ -> },
            onSpeak = {},
            onWrite = {},
        )
    }
}
