package se.zenvalia.app.ui.phonehelp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import se.zenvalia.app.phonehelp.CameraAction
import se.zenvalia.app.ui.theme.ZenvaliaTheme
import se.zenvalia.app.ui.theme.appBackground
import se.zenvalia.app.ui.theme.ink
import se.zenvalia.app.ui.theme.tealDeep

private val HowToShape = RoundedCornerShape(18.dp)

private val StepTextIndent = 72.dp

@Composable
private fun HowToList(
    howTo: List<String>,
    cameraActions: List<CameraAction> = emptyList(),
    onShowCamera: (() -> Unit)? = null,
) {
    // The outer start padding comes before background, so the rounded box starts StepTextIndent
    // in; the inner padding after it keeps text off the box edge. Swapping the order would paint
    // under the indent.
    Column(
        modifier =
            Modifier
                .padding(start = StepTextIndent, top = 10.dp)
                .fillMaxWidth()
                .background(appBackground, HowToShape)
                .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Numbering starts at 1. An empty list still draws the padded, empty box.
        howTo.forEachIndexed { index, step ->
            // Number and step text are announced together as one item.
            Row(
                modifier = Modifier.semantics(mergeDescendants = true) {},
                verticalAlignment = Alignment.Top,
            ) {
                // Both texts share the same size and line height, so with Alignment.Top the number
                // sits on the step's first line.
                Text(
                    text = "${index + 1}.",
                    modifier = Modifier.width(28.dp),
                    color = tealDeep,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyLarge.copy(fontSize = 19.sp, lineHeight = 26.sp),
                )
                Text(
                    text = step,
                    modifier = Modifier.weight(1f),
                    color = ink,
                    style = MaterialTheme.typography.bodyLarge.copy(fontSize = 19.sp, lineHeight = 26.sp),
                )
            }
            // Camera button for this step, shown only when it has an action and a handler is given.
            val action = cameraActions.getOrNull(index)
            // Actions pair with steps by index. Steps beyond the end of cameraActions get no
            // button, and extra actions are never shown.
            if (action != null && onShowCamera != null) {
                // The 28 dp start padding matches the number column width, so the button lines up
                // with the step text.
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
