package se.zenvalia.app.ui.phonehelp

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import se.zenvalia.app.R
import se.zenvalia.app.ui.theme.ZenvaliaTheme
import se.zenvalia.app.ui.theme.Ink
import se.zenvalia.app.ui.theme.InkSecondary
import se.zenvalia.app.ui.theme.TealDeep

/**
 * The bottom continue field: a heading above a text field and a send button.
 *
 * [onSend] receives the trimmed text.
 *
 * Accessibility: the heading and the field keep their own spoken labels, and the send
 * button is disabled until the field has text.
 * At very large font scales the row re-flows into a stacked layout so nothing gets cut off.
 */
const val CONTINUE_FIELD_TAG = "continueField"
const val CONTINUE_SEND_TAG = "continueSend"

/** Font scale at or above which the field stacks above the button instead of sitting beside it. */
const val CONTINUE_STACK_FONT_SCALE = 1.25f

private val FieldBorder = Color(0xFF8A96A3)
private val FieldShape = RoundedCornerShape(20.dp)
private val SendShape = RoundedCornerShape(20.dp)

@Composable
fun ContinueField(
    onSend: (String) -> Unit,
    /**
     * Changing [answerKey] forgets the typed question, so a fresh answer never arrives
     * with the previous draft sitting in the field.
     */
    answerKey: Any,
    modifier: Modifier = Modifier,
) {
    // Keyed to the answer: a fresh answer is a fresh draft, so switching answers clears what
    // was typed under the previous one instead of carrying it invisibly into this one.
    var text by rememberSaveable(answerKey) { mutableStateOf("") }
    val canSend = text.isNotBlank()
    val density = LocalDensity.current
    // At fontScale 1.3 the field stacks above a full-width button. At 1.15 they sit side by side
    // in one row.
    val stacked = density.fontScale >= CONTINUE_STACK_FONT_SCALE

    fun send() {
        // canSend uses isNotBlank, so whitespace-only input is never sent. The text is trimmed but
        // not cleared here. The draft stays in the field until answerKey changes.
        if (canSend) onSend(text.trim())
    }

    // While the field has focus, scroll this block into view whenever the keyboard height
    // or the text changes, so the row stays visible above the keyboard.
    val bringIntoView = remember { BringIntoViewRequester() }
    // This is plain remember, not saveable, so after recreation it reads false until the field
    // reports a focus event again.
    var focused by remember { mutableStateOf(false) }
    // The IME inset is read in pixels as an effect key, so each change in keyboard height restarts
    // the effect. Restarting cancels a scroll still running from the previous key values.
    LaunchedEffect(focused, WindowInsets.ime.getBottom(density), text) {
        if (focused) bringIntoView.bringIntoView()
    }

    // The requester sits on the whole Column, so the heading and the send button are scrolled up
    // along with the field, not the field alone.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .bringIntoViewRequester(bringIntoView)
            .padding(bottom = 16.dp),
    ) {
        Text(
            text = stringResource(R.string.phone_help_continue_title),
            style = MaterialTheme.typography.titleLarge.copy(fontSize = 21.sp),
            color = Ink,
            modifier = Modifier
                .padding(start = 4.dp)
                .semantics { heading() },
        )

        Spacer(Modifier.height(10.dp))

        // The field is a lambda that takes a Modifier because Modifier.weight only exists inside
        // the Row scope. Both layouts then share the same text state and focus tracking, and
        // differ only in width.
        val field: @Composable (Modifier) -> Unit = { fieldModifier ->
            ContinueTextField(
                text = text,
                onTextChange = { text = it },
                modifier = fieldModifier.onFocusChanged { focused = it.isFocused },
            )
        }

        if (stacked) {
            field(Modifier.fillMaxWidth())
            Spacer(Modifier.height(12.dp))
            SendButton(
                enabled = canSend,
                onClick = ::send,
                modifier = Modifier.fillMaxWidth(),
            )
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1 gives the field whatever width is left after the 10dp spacer and the
                // button's minimum 136dp.
                field(Modifier.weight(1f))
                Spacer(Modifier.width(10.dp))
                SendButton(
                    enabled = canSend,
                    onClick = ::send,
                )
            }
        }
    }
}

@Composable
private fun ContinueTextField(
    text: String,
    onTextChange: (String) -> Unit,
    modifier: Modifier,
) {
    val label = stringResource(R.string.phone_help_continue_field_description)
    OutlinedTextField(
        value = text,
        onValueChange = onTextChange,
        modifier = modifier
            .heightIn(min = 64.dp)
            .testTag(CONTINUE_FIELD_TAG)
            // The field gets its own spoken label.
            .semantics(mergeDescendants = false) { contentDescription = label },
        textStyle = MaterialTheme.typography.bodyLarge.copy(
            fontSize = 21.sp,
            lineHeight = 28.sp,
            color = Ink,
        ),
        placeholder = {
            Text(
                text = stringResource(R.string.phone_help_continue_placeholder),
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontSize = 21.sp,
                    lineHeight = 28.sp,
                ),
                color = InkSecondary,
            )
        },
        maxLines = 4,
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
        shape = FieldShape,
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = Color.White,
            unfocusedContainerColor = Color.White,
            cursorColor = TealDeep,
            focusedBorderColor = TealDeep,
            unfocusedBorderColor = FieldBorder,
        ),
    )
}

@Composable
private fun SendButton(
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        onClick = onClick,
        enabled = enabled,
        shape = SendShape,
        color = if (enabled) TealDeep else DisabledButtonBackground,
        contentColor = if (enabled) Color.White else DisabledButtonContent,
        shadowElevation = if (enabled) 3.dp else 0.dp,
        modifier = modifier.testTag(CONTINUE_SEND_TAG),
    ) {
        Box(
            modifier = Modifier
                .defaultMinSize(minWidth = 136.dp, minHeight = PhoneHelpSpec.MinimumTapTarget)
                .padding(horizontal = 22.dp, vertical = 14.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.phone_help_continue_send),
                style = MaterialTheme.typography.labelLarge.copy(
                    fontSize = 22.sp,
                    lineHeight = 28.sp,
                ),
            )
        }
    }
}

@Preview(name = "Kan jag fråga mer?", showBackground = true, backgroundColor = 0xFFCFEFEC)
@Composable
private fun ContinueFieldPreview() {
    ZenvaliaTheme {
        ContinueField(onSend = {}, answerKey = Unit)
    }
}
