/*
 * Shows an intro step for describing a photo: an optional preview, a short explanation, and three
 * buttons, all inside PhoneHelpScaffold. The screen keeps no state of its own apart from the
 * remembered bitmap. Each button and the back action only call the lambda the caller passed in, so
 * the caller decides where the flow goes next.
 */
package se.zenvalia.app.ui.phonehelp

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import se.zenvalia.app.R
import se.zenvalia.app.phonehelp.PreparedImage
import se.zenvalia.app.ui.theme.Ink

/** Intro: preview of the photo plus choose how to describe what is needed. */
@Composable
fun ShowMeDescribeScreen(
    image: PreparedImage?,
    onSpeak: () -> Unit,
    onWrite: () -> Unit,
    onSkip: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues()
) {
    // The caller's bottom inset gets a fixed 24.dp added, so a 48.dp inset gives 72.dp of bottom
    // padding.
    PhoneHelpScaffold(
        title = stringResource(R.string.show_me_describe_title),
        onBack = onBack,
        modifier = modifier,
        bottomPadding = contentPadding.calculateBottomPadding() + 24.dp
    ) {
        // With a null image the preview is left out, but the text and all three buttons still
        // appear.
        if (image != null) {
            // Keyed on image, so the conversion to ImageBitmap runs again only when a different
            // PreparedImage instance arrives, not on every recomposition.
            val bitmap = remember(image) { image.preview.asImageBitmap() }
            // Fit scales the whole photo to the width, capped at 200.dp tall. The white background
            // comes after the clip, so it fills any letterbox area inside the rounded corners.
            Image(
                bitmap = bitmap,
                contentDescription = stringResource(R.string.phone_help_show_me_preview_description),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 200.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color.White),
                contentScale = ContentScale.Fit
            )
        }
        Text(
            text = stringResource(R.string.show_me_describe_intro),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 16.dp),
            color = Ink,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 21.sp, lineHeight = 28.sp)
        )
        // Speaking is the one primary button; writing and skipping use the secondary style below
        // it.
        PhoneHelpPrimaryButton(
            text = stringResource(R.string.show_me_describe_speak),
            onClick = onSpeak,
            iconRes = R.drawable.ic_mic
        )
        Spacer(Modifier.height(12.dp))
        PhoneHelpSecondaryButton(
            text = stringResource(R.string.show_me_describe_write),
            onClick = onWrite,
            iconRes = R.drawable.ic_keyboard
        )
        Spacer(Modifier.height(12.dp))
        PhoneHelpSecondaryButton(
            text = stringResource(R.string.show_me_describe_skip),
            onClick = onSkip,
            iconRes = R.drawable.ic_check
        )
    }
}
