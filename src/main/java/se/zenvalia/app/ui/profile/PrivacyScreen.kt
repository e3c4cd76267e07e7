/*
 * Displays a privacy explanation as a bulleted list of string resources inside one InfoCard within
 * PhoneHelpScaffold, which supplies the title, subtitle and back action. The caller passes its own
 * content padding, but only the bottom inset is used, forwarded to the scaffold with 24 dp added.
 * The preview renders the screen in the app theme with a no-op back action.
 */
package se.zenvalia.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import se.zenvalia.app.R
import se.zenvalia.app.ui.phonehelp.PhoneHelpScaffold
import se.zenvalia.app.ui.theme.ZenvaliaTheme
import se.zenvalia.app.ui.theme.Ink
import se.zenvalia.app.ui.theme.TealDeep

@Composable
fun PrivacyScreen(
    onBack: () -> Unit,
    contentPadding: PaddingValues = PaddingValues(),
) {
    // The list order is the display order, and each entry is a resource ID resolved during
    // composition, so the text follows the current locale.
    val questions = listOf(
        R.string.privacy_questions,
        R.string.privacy_images,
        R.string.privacy_device,
        R.string.privacy_server,
        R.string.privacy_speech,
        R.string.privacy_local,
        R.string.privacy_backup,
        R.string.privacy_secrets,
    )
    // Example: a caller bottom inset of 48 dp gives 72 dp; the default empty PaddingValues gives
    // 24 dp.
    PhoneHelpScaffold(
        title = stringResource(R.string.privacy_title),
        onBack = onBack,
        subtitle = stringResource(R.string.privacy_subtitle),
        bottomPadding = contentPadding.calculateBottomPadding() + 24.dp,
    ) {
        InfoCard {
            // spacedBy adds 14 dp only between rows, not before the first or after the last.
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                questions.forEach { question ->
                    Row(verticalAlignment = Alignment.Top) {
                        // Round bullet aligned with the first text line
                        Box(
                            Modifier
                                .padding(top = 11.dp)
                                .size(10.dp)
                                .background(TealDeep, CircleShape)
                        )
                        Spacer(Modifier.width(14.dp))
                        // The 21 sp size and 29 sp line height override bodyLarge; changing them
                        // may need the bullet's top padding adjusted to keep the alignment.
                        Text(
                            stringResource(question),
                            color = Ink,
                            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 21.sp, lineHeight = 29.sp),
                        )
                    }
                }
            }
        }
    }
}

@Preview
@Composable
private fun PrivacyScreenPreview() {
    ZenvaliaTheme {
        // contentPadding is left at its default, so the preview's bottom padding is 24 dp.
        PrivacyScreen(onBack = {})
    }
}
