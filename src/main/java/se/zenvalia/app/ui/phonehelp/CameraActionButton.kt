/*
 * Draws a tappable camera action as a rounded Material Surface. Its visible text is a resource
 * string formatted with the action's label, and its semantics give the bare label with a button
 * role. The compact flag switches between a full-width teal button with white text and a
 * content-sized, light-tinted one with smaller padding and font. Both the Surface and its inner
 * Box enforce the minimum tap-target height.
 */
package se.zenvalia.app.ui.phonehelp

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import se.zenvalia.app.R
import se.zenvalia.app.phonehelp.CameraAction
import se.zenvalia.app.ui.theme.TealDeep

/**
 * UI tests use this tag to find the Surface.
 */
const val CAMERA_ACTION_TAG = "camera_action"

/**
 * Background used only in compact mode, paired with TealDeep text.
 */
private val CompactBackground = Color(0xFFE3F3F4)

/**
 * Camera action: tapping it opens the camera. The control has a large label and an explicit
 * content description.
 */
@Composable
fun CameraActionButton(
    action: CameraAction,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    val description = stringResource(R.string.camera_action_button, action.label)
    // Fills the width only when not compact, so the compact button wraps its content.
    val base = if (compact) modifier else modifier.fillMaxWidth()

    Surface(
        onClick = onClick,
        modifier = base
            .heightIn(min = PhoneHelpSpec.MinimumTapTarget)
            .testTag(CAMERA_ACTION_TAG)
            .semantics(mergeDescendants = false) {
                // Screen readers get the raw label, not the formatted text shown on screen.
                contentDescription = action.label
                role = Role.Button
            },
        shape = RoundedCornerShape(18.dp),
        color = if (compact) CompactBackground else TealDeep,
        contentColor = if (compact) TealDeep else Color.White,
    ) {
        // The inner Box repeats the minimum height so the text stays vertically centred across the
        // whole tap area.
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
                description,
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontSize = if (compact) 19.sp else 20.sp,
                    lineHeight = 26.sp,
                ),
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
