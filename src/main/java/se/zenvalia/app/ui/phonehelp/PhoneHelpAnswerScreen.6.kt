package se.zenvalia.app.ui.phonehelp

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import se.zenvalia.app.R
import se.zenvalia.app.phonehelp.CameraAction
import se.zenvalia.app.phonehelp.SystemAction
import se.zenvalia.app.ui.theme.Ink
import se.zenvalia.app.ui.theme.SoftShadow

private val CardShape = RoundedCornerShape(24.dp)
/**
 * The settings button's start padding uses this, so it lines up under the step text.
 */
private val StepTextIndent = 72.dp

// One numbered answer step: its text, an optional settings button and an expandable how-to list.
@Composable
private fun StepCard(
  number: Int,
  text: String,
  howTo: List<String>,
  answerKey: Any?,
  systemAction: SystemAction? = null,
  onOpenSettings: () -> Unit = {},
  cameraActions: List<CameraAction> = emptyList(),
  onShowCamera: (() -> Unit)? = null,
) {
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
          simple = true,
        )
      }
      // An empty how-to list shows neither the toggle nor the list, so the expand state is never
      // changed for that step.
      if (howTo.isNotEmpty()) {
        // The last argument tells the button whether a settings button sits above it.
        HowToButton(expanded, number, { expanded = !expanded }, systemAction != null)
        // When collapsed, AnimatedVisibility removes the list from composition once its exit
        // animation finishes, so HowToList only runs while expanded or animating out.
        AnimatedVisibility(visible = expanded) {
          HowToList(howTo, cameraActions, onShowCamera)
        }
      }
    }
  }
}
