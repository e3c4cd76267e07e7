/*
 * Builds the profile screen: a scaffold with sections for phone details, history actions, privacy
 * and app info, each drawn as a white rounded card. The only state in ProfileScreen is whether the
 * delete-all confirmation is showing. The red delete card sets that flag, and the dialog then
 * either clears it or clears it and calls onDeleteAll. Every other action card hands its click
 * straight to the caller's callback. InfoCard and ActionCard share the same shape and shadow, but
 * only ActionCard is clickable, and only InfoCard merges its texts for screen readers.
 */
package se.zenvalia.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import se.zenvalia.app.R
import se.zenvalia.app.device.DeviceInfo
import se.zenvalia.app.ui.history.ConfirmDialog
import se.zenvalia.app.ui.phonehelp.PhoneHelpScaffold
import se.zenvalia.app.ui.theme.ZenvaliaTheme
import se.zenvalia.app.ui.theme.Ink
import se.zenvalia.app.ui.theme.InkSecondary
import se.zenvalia.app.ui.theme.SoftShadow
import se.zenvalia.app.ui.theme.TealDeep

/**
 * Used for both the shadow and the surface shape of every card, so the shadow follows the rounded
 * corners.
 */
private val CardShape = RoundedCornerShape(24.dp)
/**
 * Content colour for the destructive card only. It replaces ActionCard's TealDeep default.
 */
private val DeleteRed = Color(0xFFB3261E)

@Composable
fun ProfileScreen(
    device: DeviceInfo,
    versionName: String,
    onOpenHistory: () -> Unit,
    onOpenFavorites: () -> Unit,
    onDeleteAll: () -> Unit,
    onOpenPrivacy: () -> Unit,
    contentPadding: PaddingValues = PaddingValues(),
) {
    // rememberSaveable keeps an open confirmation across activity recreation, such as rotation,
    // where plain remember would reset it to false.
    var confirmDelete by rememberSaveable { mutableStateOf(false) }
    // One fallback text, read up front, covers both a blank phone name and a blank Android
    // version.
    val unknownPhone = stringResource(R.string.profile_phone_unknown)
    // The bottom padding is the caller's bottom inset plus 24.dp, so an 80.dp inset gives 104.dp.
    PhoneHelpScaffold(
        title = stringResource(R.string.nav_profile),
        null,
        subtitle = stringResource(R.string.profile_subtitle),
        bottomPadding = contentPadding.calculateBottomPadding() + 24.dp,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            SectionTitle(stringResource(R.string.profile_phone_title))
            InfoCard {
                // ifBlank also catches whitespace-only names, so "" or "  " shows the
                // unknown-phone text.
                val phoneName = device.phoneName().ifBlank { unknownPhone }
                InfoLine(stringResource(R.string.profile_phone_model, phoneName))
                // A blank Android version falls back to the same unknown-phone text as the model
                // line.
                val version = device.androidVersion.ifBlank { unknownPhone }
                InfoLine(stringResource(R.string.profile_phone_android, version))
                Spacer(Modifier.height(8.dp))
                InfoText(stringResource(R.string.profile_phone_info))
            }

            SectionTitle(stringResource(R.string.profile_history_title))
            ActionCard(stringResource(R.string.nav_history), onOpenHistory)
            ActionCard(stringResource(R.string.nav_favorites), onOpenFavorites)
            // This card never calls onDeleteAll itself. It only raises the flag that shows the
            // confirmation dialog.
            ActionCard(
                stringResource(R.string.profile_delete_all),
                { confirmDelete = true },
                color = DeleteRed,
            )

            SectionTitle(stringResource(R.string.profile_privacy_title))
            ActionCard(stringResource(R.string.profile_privacy_open), onOpenPrivacy)

            SectionTitle(stringResource(R.string.profile_about_title))
            InfoCard {
                Text(
                    text = stringResource(R.string.app_name),
                    color = Ink,
                    style = MaterialTheme.typography.titleLarge.copy(fontSize = 24.sp),
                    fontWeight = FontWeight.ExtraBold,
                )
                InfoLine(stringResource(R.string.profile_about_version, versionName))
                Spacer(Modifier.height(8.dp))
                InfoText(stringResource(R.string.profile_about_text))
            }
        }
    }

    // The dialog is composed after the scaffold and only while the flag is true. Clearing the flag
    // removes it on the next recomposition.
    if (confirmDelete) {
        val deleteConfirmText = stringResource(R.string.profile_delete_all_confirm)
        val confirmButtonText = stringResource(R.string.profile_delete_all_confirm_button)
        val cancelText = stringResource(R.string.history_cancel)
        // Both exits reset the flag. Confirm resets it before calling onDeleteAll, so the deletion
        // only runs from an explicit confirm.
        ConfirmDialog(
            message = deleteConfirmText,
            confirmText = confirmButtonText,
            dismissText = cancelText,
            onConfirm = {
                confirmDelete = false
                onDeleteAll()
            },
            onDismiss = { confirmDelete = false },
        )
    }
}

@Composable
fun SectionTitle(text: String) {
    // The heading semantics let screen-reader users jump from one section title to the next.
    Text(
        text = text,
        color = Ink,
        style = MaterialTheme.typography.titleLarge.copy(fontSize = 22.sp),
        fontWeight = FontWeight.ExtraBold,
        modifier = Modifier
            .padding(start = 8.dp, top = 12.dp)
            .semantics { heading() },
    )
}

@Composable
fun InfoCard(content: @Composable () -> Unit) {
    // The same 6.dp shadow with low-alpha SoftShadow colours is used in ActionCard, so both card
    // types look alike.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                6.dp,
                CardShape,
                ambientColor = SoftShadow.copy(alpha = 0.15f),
                spotColor = SoftShadow.copy(alpha = 0.2f),
            )
            // Read the card's texts as one accessibility node.
            .semantics(mergeDescendants = true) { },
        shape = CardShape,
        color = Color.White,
        contentColor = Ink,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Whatever the caller emits is stacked vertically with 4.dp between items, inside
            // 20.dp/16.dp padding.
            content()
        }
    }
}

@Composable
private fun InfoLine(text: String) {
    // Primary ink at 21.sp marks the main facts, larger than the 19.sp secondary text below.
    Text(text, color = Ink, style = MaterialTheme.typography.bodyLarge.copy(fontSize = 21.sp, lineHeight = 28.sp))
}

@Composable
fun InfoText(text: String) {
    // Secondary ink at 19.sp is used for explanatory paragraphs under the main lines.
    Text(text, color = InkSecondary, style = MaterialTheme.typography.bodyLarge.copy(fontSize = 19.sp, lineHeight = 26.sp))
}

@Composable
private fun ActionCard(text: String, onClick: () -> Unit, color: Color = TealDeep) {
    // Passing onClick makes the whole card one click target. contentColor gives the same colour to
    // the label and the arrow.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                6.dp,
                CardShape,
                ambientColor = SoftShadow.copy(alpha = 0.15f),
                spotColor = SoftShadow.copy(alpha = 0.2f),
            ),
        shape = CardShape,
        color = Color.White,
        contentColor = color,
    ) {
        Row(
            modifier = Modifier
                .heightIn(min = 72.dp)
                .padding(start = 20.dp, top = 12.dp, end = 12.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the label all the width the arrow does not use, which pushes the
            // arrow to the end edge.
            Text(
                text = text,
                style = MaterialTheme.typography.titleLarge.copy(fontSize = 22.sp),
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            // The arrow is decorative, so it has no description, and the auto-mirrored icon flips
            // for right-to-left layouts.
            Icon(
                Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(36.dp),
            )
        }
    }
}

/**
 * Previews the screen in a 360×800 frame with fixed device values and no-op callbacks.
 */
@Preview(name = "Telefon", widthDp = 360, heightDp = 800, showBackground = true)
@Composable
private fun ProfileScreenPreview() {
    ZenvaliaTheme {
        ProfileScreen(
            device = DeviceInfo(
                "Google",
                "Pixel 7",
                "14",
                34,
            ),
            versionName = "0.1.0",
            onOpenHistory = {},
            onOpenFavorites = {},
            onDeleteAll = {},
            onOpenPrivacy = {},
        )
    }
}
