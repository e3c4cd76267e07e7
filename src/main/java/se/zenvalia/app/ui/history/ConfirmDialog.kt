/*
 * Shows a modal alert with a message and two bold text buttons. Confirm calls onConfirm, while the
 * dismiss button, the back gesture and a tap outside all call onDismiss. The dialog does not close
 * itself, so the caller must stop composing it in both callbacks.
 */
package se.zenvalia.app.ui.history

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import se.zenvalia.app.ui.phonehelp.PhoneHelpSpec
import se.zenvalia.app.ui.theme.Ink
import se.zenvalia.app.ui.theme.TealDeep

/**
 * The red confirm label stands apart from the teal dismiss label.
 */
private val DeleteRed = Color(0xFFB3261E)

@Composable
fun ConfirmDialog(
  message: String,
  confirmText: String,
  dismissText: String,
  onConfirm: () -> Unit,
  onDismiss: () -> Unit,
) {
  // onDismissRequest is wired to onDismiss, so the back gesture or an outside tap counts as
  // cancelling.
  AlertDialog(
    onDismissRequest = onDismiss,
    confirmButton = {
      TextButton(onClick = onConfirm, modifier = Modifier.heightIn(min = PhoneHelpSpec.MinimumTapTarget)) {
        Text(confirmText, color = DeleteRed, fontSize = 20.sp, fontWeight = FontWeight.Bold)
      }
    },
    dismissButton = {
      TextButton(onClick = onDismiss, modifier = Modifier.heightIn(min = PhoneHelpSpec.MinimumTapTarget)) {
        Text(dismissText, color = TealDeep, fontSize = 20.sp, fontWeight = FontWeight.Bold)
      }
    },
    text = { Text(message, style = MaterialTheme.typography.bodyLarge.copy(fontSize = 22.sp, lineHeight = 30.sp), color = Ink) },
    containerColor = Color.White,
  )
}
