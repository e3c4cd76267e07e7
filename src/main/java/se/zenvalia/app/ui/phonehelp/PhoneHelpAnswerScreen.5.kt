package se.zenvalia.app.ui.phonehelp

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import se.zenvalia.app.R
import se.zenvalia.app.phonehelp.PreparedImage
import se.zenvalia.app.ui.theme.appBackground
import se.zenvalia.app.ui.theme.ink
import se.zenvalia.app.ui.theme.inkSecondary

private val CardShape = RoundedCornerShape(24.dp)
private val ButtonShape = RoundedCornerShape(18.dp)

@Composable
fun PhoneHelpAnswerScreen(
    phone: PhoneHelpUiState.Answered,
    onAskAgain: () -> Unit,
    onAskNew: () -> Unit,
    onClear: () -> Unit,
    padding: PaddingValues?,
    modifier: Modifier = Modifier,
) {
    // Plumb caregiverName so PhoneAnswerColumn can render ReadingLevelToggle.
    val caregiverName = LocalAppPrefs.current.peek()?.caregiverName

    // A caller-supplied padding replaces the default 22/16/22/22 dp entirely; the two are never
    // combined.
    Column(
        modifier =
            modifier
                .fillMaxSize()
                .background(appBackground)
                .padding(
                    padding ?: PaddingValues(
                        start = 22.dp,
                        top = 16.dp,
                        end = 22.dp,
                        bottom = 22.dp,
                    ),
                ),
    ) {
        // Reading area: scrolls if the answer is long, but this region claims the
        // entire height not used by the bottom toolbar (weight 1, no height constraint on
        // the outer Column).
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // caregiverName is null whenever peek() returns nothing, and it is passed through
            // unchanged.
            MessageChatRow {
                PhoneAnswerColumn(
                    phone = phone,
                    bubbleModifier = Modifier.fillMaxWidth(),
                    caregiverName = caregiverName,
                )
            }
            QuestionCard(
                question = phone.text,
                followUp = phone.followUp,
                image = phone.image,
            )
        }

        // Main action: ask a new question.
        Spacer(Modifier.height(16.dp))
        // The Box only carries the heading semantics, letting screen-reader users jump straight to
        // this main action.
        Box(
            Modifier
                .fillMaxWidth()
                .semantics { heading() },
        ) {
            BigCalmButton(
                text = stringResource(R.string.phone_help_another_question),
                onClick = onAskNew,
                colors = PhoneHelpDefaults.phoneHelpSoftPrimaryButtonColors(),
                elevation = PhoneHelpDefaults.phoneHelpButtonElevation(),
            )
        }
        Spacer(Modifier.height(12.dp))

        // Bottom toolbar: ask again + done, smaller and outline buttons.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Both toolbar buttons take weight 1f, so they split the row width equally after the
            // 10 dp gap, at the same height and shape.
            Button(
                onClick = onAskAgain,
                modifier = Modifier
                    .weight(1f)
                    .height(TacasDimens.SecondaryButtonHeight),
                shape = ButtonShape,
                colors = PhoneHelpDefaults.outlineSecondaryButtonColors(),
                contentPadding = PaddingValues(
                    horizontal = TacasDimens.ContentPadding,
                    vertical = 10.dp,
                ),
            ) {
                // This label may wrap onto a second line because it has no icon beside it.
                Text(
                    text = stringResource(R.string.phone_help_ask_again),
                    fontSize = 20.sp,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    softWrap = true,
                )
            }
            Button(
                onClick = onClear,
                modifier = Modifier
                    .weight(1f)
                    .height(TacasDimens.SecondaryButtonHeight),
                shape = ButtonShape,
                colors = PhoneHelpDefaults.outlineSecondaryButtonColors(),
                contentPadding = PaddingValues(
                    horizontal = TacasDimens.ContentPadding,
                    vertical = 10.dp,
                ),
            ) {
                // No description, since the text beside it already says where the button goes.
                Icon(Icons.Rounded.Home, null, Modifier.size(TacasDimens.IconSize))
                Spacer(Modifier.width(6.dp))
                // A single unwrapped line, because the icon and 6 dp spacer already take part of
                // the width. A longer translation is cut off rather than wrapped.
                Text(
                    text = stringResource(R.string.phone_help_back_to_home),
                    fontSize = 18.sp,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    softWrap = false,
                )
            }
        }
    }
}

@Composable
private fun QuestionCard(
    question: String,
    followUp: String?,
    image: PreparedImage?,
) {
    // A fixed white surface with ink text, so the card looks the same whatever the theme's surface
    // colours are.
    Surface(
        modifier =
            Modifier
                .fillMaxWidth()
                // Read the whole card as one unit by screen readers.
                .semantics(mergeDescendants = true) {},
        shape = CardShape,
        color = Color.White,
        contentColor = ink,
    ) {
        Column(
            Modifier.padding(
                horizontal = 20.dp,
                vertical = 12.dp,
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The three section labels use the same secondary, bold 17 sp style to stay visually
            // apart from the body text.
            Text(
                stringResource(R.string.phone_help_answer_question_label),
                color = inkSecondary,
                fontWeight = FontWeight.Bold,
                style =
                    MaterialTheme.typography.labelLarge.copy(
                        fontSize = 17.sp,
                    ),
            )
            Spacer(Modifier.height(4.dp))
            // The question and follow-up share one body style (21 sp on 28 sp lines) so they read
            // as text of equal weight.
            Text(question, style = MaterialTheme.typography.bodyLarge.copy(fontSize = 21.sp, lineHeight = 28.sp))

            // Only a null followUp hides this block. An empty string still shows the label and
            // spacer with a blank line under them.
            followUp?.let {
                Spacer(Modifier.height(10.dp))
                Text(
                    stringResource(R.string.phone_help_answer_follow_up_label),
                    color = inkSecondary,
                    fontWeight = FontWeight.Bold,
                    style =
                        MaterialTheme.typography.labelLarge.copy(
                            fontSize = 17.sp,
                        ),
                )
                Spacer(Modifier.height(4.dp))
                Text(it, style = MaterialTheme.typography.bodyLarge.copy(fontSize = 21.sp, lineHeight = 28.sp))
            }

            // With no image the whole row is skipped, so the card ends right after the question or
            // follow-up.
            image?.let {
                // Keyed on the PreparedImage, so a new ImageBitmap is only made when a different
                // image is passed in, not on every recomposition.
                val bitmap = remember(it) { it.preview.asImageBitmap() }
                Spacer(Modifier.height(10.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // There is no content description because the label beside it names the image
                    // and the card merges its children for screen readers.
                    Image(
                        bitmap = bitmap,
                        contentDescription = null,
                        modifier =
                            Modifier
                                .size(72.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(appBackground),
                        contentScale = ContentScale.Fit,
                    )
                    Spacer(Modifier.width(12.dp))
                    Text(
                        stringResource(R.string.phone_help_answer_image_label),
                        color = inkSecondary,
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

@Preview(showBackground = true, backgroundColor = 0xFFF8F6F1)
@Composable
private fun AnswerPreview() {
    // The preview is pinned to the light theme.
    JugendleitungApp(darkTheme = false) {
        PhoneHelpAnswerScreen(
            phone =
                PhoneHelpUiState.Answered(
                    text = "A locked phone can make many users quite worried. Keep calm and avoid trial and error.",
                    followUp = "Can I help you with anything else?",
                    imageId = null,
                    image = null,
                    sourcePages = emptyList(),
                    imageError = null,
                    imagePath = null,
                ),
            onAskAgain = {},
            onAskNew = {},
            onClear = {},
            padding = null,
        )
    }
}
