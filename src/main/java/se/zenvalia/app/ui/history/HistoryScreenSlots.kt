/*
 * Holds composable lambdas as fields for the history screen. One is a grey, underlined label, and
 * two render HistoryScreen with fixed data: one with two entries and one empty. Both previews pass
 * a thumbnail loader that returns null for every request, so no stored image is read.
 */
package se.zenvalia.app.ui.history

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import se.zenvalia.app.R
import se.zenvalia.app.history.HelpHistoryEntry
import se.zenvalia.app.phonehelp.PhoneHelpAnswer
import se.zenvalia.app.ui.theme.InkSecondary

internal object HistoryScreenSlots {
  @JvmField
val clearLabel: @Composable() RowScope.() -> Unit = @Composable() {
    Text(
        text = stringResource(R.string.history_clear),
        style = MaterialTheme.typography.bodyLarge.copy(fontSize = 19.sp),
        color = InkSecondary,
        textDecoration = TextDecoration.Underline,
    )
  }

  @JvmField
val historyPreview: @Composable() () -> Unit = @Composable() {
    // Both entries share this one answer, so only their question, timestamp and image flag differ.
    val answer = PhoneHelpAnswer(
        title = "Prova detta",
        steps = listOf("Steg ett."),
    )
    // The second entry is 300_000 ms (5 minutes) older, and only the first has an image, so both
    // states show.
    HistoryScreen(
        entries = listOf(
            HelpHistoryEntry(id = "1", timestamp = System.currentTimeMillis(), question = "Var sitter HDMI-porten?", answer = answer, hasImage = true, ),
            HelpHistoryEntry(id = "2", timestamp = System.currentTimeMillis() - 300_000L, question = "Hur gör jag texten större?", answer = answer, ),
        ),
        {},
        loadThumbnail = { _, _ -> null },
      )
  }

  @JvmField
val emptyHistoryPreview: @Composable() () -> Unit = @Composable() {
    // An empty entry list shows how HistoryScreen renders when there is no history.
    HistoryScreen(
        entries = emptyList<HelpHistoryEntry>(),
        {},
        loadThumbnail = { _, _ -> null },
      )
  }
}
