/*
 * Renders the screen where the caller types a free-text question, inside the shared
 * PhoneHelpScaffold. It keeps no state of its own: the caller owns the text, gets each edit
 * through onQuestionChange, and passes the new value back in, so the enabled state and the hint
 * are recomputed from question on every recomposition. The bottom padding is worked out from the
 * keyboard inset before the scaffold is built. The content is laid out as heading, input field,
 * submit button and, only while there is nothing to submit, a hint.
 */
package se.zenvalia.app.ui.phonehelp

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import se.zenvalia.app.R
import se.zenvalia.app.ui.theme.ZenvaliaTheme
import se.zenvalia.app.ui.theme.Ink
import se.zenvalia.app.ui.theme.InkSecondary
import se.zenvalia.app.ui.theme.TealDeep

/**
 * Free-text screen: the caller writes their question in their own words and submits it. Submitting
 * is only enabled once the question isn't blank; until then a hint is shown below the button.
 */
@Composable
fun PhoneHelpWriteScreen(
    question: String,
    onQuestionChange: (String) -> Unit,
    onBack: () -> Unit,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier,
    title: String = stringResource(R.string.phone_help_write_title),
    placeholder: String = stringResource(R.string.phone_help_write_placeholder),
    contentPadding: PaddingValues = PaddingValues(),
) {
    // isNotBlank treats whitespace-only input such as "   " like an empty string, so the button
    // stays off and the hint stays visible until a non-space character is typed.
    val canSubmit = question.isNotBlank()
    // Keep the field and its submit button reachable above the keyboard: pad the bottom by the
    // larger of the content padding and the IME inset.
    val imeBottom = WindowInsets.ime.asPaddingValues().calculateBottomPadding()
    // Example: with a content bottom padding of 16.dp and the keyboard closed (inset 0.dp), this
    // is 16 + 24 = 40.dp; with a 300.dp keyboard open, it is 300 + 24 = 324.dp.
    val bottomPadding = maxOf(contentPadding.calculateBottomPadding(), imeBottom) + 24.dp
    // The title, back action and computed bottom padding go to the scaffold, and everything in the
    // trailing lambda becomes its content.
    PhoneHelpScaffold(
        title = title,
        onBack = onBack,
        modifier = modifier,
        bottomPadding = bottomPadding,
    ) {
        // The heading semantics let screen readers announce this label as a heading and allow
        // users to jump to it.
        Text(
            text = stringResource(R.string.phone_help_write_label),
            modifier = Modifier
                .padding(start = 4.dp)
                .semantics { heading() },
            style = MaterialTheme.typography.titleLarge.copy(fontSize = 21.sp),
            color = Ink,
        )

        Spacer(Modifier.height(10.dp))

        // The input text and its placeholder share this style so they have the same size and line
        // height; only the colour differs, Ink for typed text and InkSecondary for the
        // placeholder.
        val fieldStyle = MaterialTheme.typography.bodyLarge.copy(fontSize = 22.sp, lineHeight = 30.sp)
        // Only sentence capitalization is set; other keyboard options stay at their defaults.
        OutlinedTextField(
            value = question,
            onValueChange = onQuestionChange,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 200.dp),
            textStyle = fieldStyle.copy(color = Ink),
            placeholder = {
                Text(
                    text = placeholder,
                    style = fieldStyle,
                    color = InkSecondary,
                )
            },
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
            shape = RoundedCornerShape(24.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = TealDeep,
                unfocusedBorderColor = FieldBorder,
                cursorColor = TealDeep,
                focusedContainerColor = Color.White,
                unfocusedContainerColor = Color.White,
            ),
        )

        Spacer(Modifier.height(20.dp))

        // The enabled flag follows canSubmit, which is derived from question on each
        // recomposition.
        PhoneHelpPrimaryButton(
            text = stringResource(R.string.phone_help_write_submit),
            onClick = onSubmit,
            enabled = canSubmit,
        )

        // The hint is left out of the composition entirely once the text is non-blank, so no empty
        // space remains below the button.
        if (!canSubmit) {
            Text(
                text = stringResource(R.string.phone_help_write_hint),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp),
                style = MaterialTheme.typography.bodyLarge,
                color = InkSecondary,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Used only for the unfocused outline; a focused field switches to TealDeep.
 */
private val FieldBorder = Color(0xFF8A96A3)

@Preview(showBackground = true)
@Composable
private fun PhoneHelpWriteScreenPreview() {
    ZenvaliaTheme {
        // The sample question is non-blank, so the preview shows the enabled button and no hint.
        PhoneHelpWriteScreen(
            question = "Min telefon laddar inte.",
            onQuestionChange = {},
            onBack = {},
            onSubmit = {},
        )
    }
}
