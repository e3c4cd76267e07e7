/*
 * Provides a remembered settings launcher and a button for one system settings screen.
 * rememberSettingsLauncher picks a real opener, or one that does nothing while in preview mode,
 * and gives it a toast that shows the failure text. OpenSettingsButton only draws a clickable
 * surface and calls onClick, so the caller connects it to the launcher. The two private extension
 * properties map each SystemAction to a visible label and a longer spoken description, and the
 * compact flag switches the width, colors, padding and font size.
 */
package se.zenvalia.app.ui.phonehelp

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import se.zenvalia.app.R
import se.zenvalia.app.phonehelp.SystemAction
import se.zenvalia.app.system.AndroidSettingsOpener
import se.zenvalia.app.system.NoSettingsOpener
import se.zenvalia.app.ui.theme.TealDeep

@Composable
fun rememberSettingsLauncher(): SettingsLauncher {
    val context = LocalContext.current
    val inspectionMode = LocalInspectionMode.current
    // stringResource is composable, so it is read here rather than inside remember's block, which
    // is not composable.
    val errorMessage = stringResource(R.string.open_settings_failed)
    // remember has no keys, so the launcher, with the context and message it captured, is built
    // once and then kept across recompositions.
    return remember {
        // Previews get an opener that does nothing instead of launching system settings.
        SettingsLauncher(if (inspectionMode) NoSettingsOpener else AndroidSettingsOpener(context)) {
            // SettingsLauncher decides when this lambda runs; it only shows the failure text as a
            // long toast.
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
        }
    }
}

@Composable
fun OpenSettingsButton(
    action: SystemAction,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    // Compact buttons keep the caller's modifier and wrap their content; full buttons stretch to
    // the available width.
    val width = if (compact) modifier else modifier.fillMaxWidth()
    val description = stringResource(action.descriptionRes)
    // The whole surface is the click target, and the minimum height keeps it at least
    // PhoneHelpSpec.MinimumTapTarget tall even with one short line of text.
    Surface(
        onClick = onClick,
        modifier = width
            .heightIn(min = PhoneHelpSpec.MinimumTapTarget)
            .semantics { contentDescription = description },
        shape = RoundedCornerShape(18.dp),
        color = if (compact) CompactBackground else TealDeep,
        contentColor = if (compact) TealDeep else Color.White,
    ) {
        // The minimum height is repeated on the Box so that CenterStart centers the label
        // vertically within the full tap-target height.
        Box(
            modifier = Modifier
                .heightIn(min = PhoneHelpSpec.MinimumTapTarget)
                .padding(
                    horizontal = if (compact) 16.dp else 18.dp,
                    vertical = 8.dp,
                ),
            contentAlignment = Alignment.CenterStart,
        ) {
            Text(
                text = stringResource(action.labelRes),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontSize = if (compact) 19.sp else 20.sp,
                    lineHeight = 26.sp,
                ),
            )
        }
    }
}

/**
 * Background of compact buttons, which swap the colors: TealDeep text on this background, while
 * full buttons use white text on TealDeep.
 */
private val CompactBackground = Color(0xFFE3F3F4)

/**
 * As an expression, this when must cover every SystemAction, so a new action does not compile
 * until it has a label here.
 */
private val SystemAction.labelRes: Int
    get() = when (this) {
        SystemAction.Wifi -> R.string.open_settings_wifi
        SystemAction.Bluetooth -> R.string.open_settings_bluetooth
        SystemAction.Display -> R.string.open_settings_display
        SystemAction.Sound -> R.string.open_settings_sound
        SystemAction.Notifications -> R.string.open_settings_notifications
        SystemAction.Accessibility -> R.string.open_settings_accessibility
    }

/**
 * Pairs with labelRes action for action and feeds the contentDescription semantics in
 * OpenSettingsButton.
 */
private val SystemAction.descriptionRes: Int
    get() = when (this) {
        SystemAction.Wifi -> R.string.open_settings_wifi_description
        SystemAction.Bluetooth -> R.string.open_settings_bluetooth_description
        SystemAction.Display -> R.string.open_settings_display_description
        SystemAction.Sound -> R.string.open_settings_sound_description
        SystemAction.Notifications -> R.string.open_settings_notifications_description
        SystemAction.Accessibility -> R.string.open_settings_accessibility_description
    }
