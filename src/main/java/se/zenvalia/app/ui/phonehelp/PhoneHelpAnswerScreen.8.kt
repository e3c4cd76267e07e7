package se.zenvalia.app.ui.phonehelp

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import se.zenvalia.app.R
import se.zenvalia.app.ui.theme.TealDeep

/**
 * Used as the how-to button's start padding. Anything else indented by this value stays aligned
 * with the button.
 */
private val StepTextIndent = 72.dp

private val HowToBackground = Color(0xFFE3F3F4)
private val HowToShape = RoundedCornerShape(18.dp)

/**
 * Label content only. Click handling and shape come from the enclosing button.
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

@Composable
private fun HowToButton(
    expanded: Boolean,
    number: Int,
    onClick: () -> Unit,
    yourself: Boolean = false,
) {
        // stringResource is composable and can't be called inside the semantics lambda, so the
        // description is resolved here. number is passed as the string's format argument.
        val description = stringResource(
            if (yourself) {
                R.string.phone_help_answer_how_to_yourself_description
            } else {
                R.string.phone_help_answer_how_to_description
            },
            number,
        )
    // The 56dp minimum height keeps the tap target above Material's 48dp guideline. The inner Box
    // repeats it so the label centres vertically within that height.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .padding(start = StepTextIndent, top = 8.dp)
            .heightIn(min = 56.dp)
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
                .heightIn(min = 56.dp)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // expanded is checked first, so the hide label replaces both show labels regardless of
            // yourself.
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
