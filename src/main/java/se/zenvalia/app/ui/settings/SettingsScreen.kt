/*
 * Draws a settings screen where the user picks a reading text size from large, card-shaped radio
 * options. SettingsScreen holds no state of its own: it marks whichever TextSize it is given and
 * reports taps through onTextSizeChange, so the selection only moves when the caller passes the
 * new value back in. It lays out one TextSizeOption per TextSize entry. Each option scales its
 * label against the current size, and labelRes supplies the text.
 */
package se.zenvalia.app.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import se.zenvalia.app.R
import se.zenvalia.app.settings.TextSize
import se.zenvalia.app.ui.phonehelp.PhoneHelpScaffold
import se.zenvalia.app.ui.theme.ZenvaliaTheme
import se.zenvalia.app.ui.theme.Ink
import se.zenvalia.app.ui.theme.InkSecondary
import se.zenvalia.app.ui.theme.TealDeep

/**
 * Inställningar — i dagsläget bara läsningsstorlek, med läsbara rubriker och stora val.
 */
@Composable
fun SettingsScreen(
    textSize: TextSize,
    onTextSizeChange: (TextSize) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
) {
    // The scaffold's bottom padding is the caller's bottom inset plus 24 dp, so a 48 dp inset
    // gives 72 dp; the top, start and end of contentPadding are not used.
    PhoneHelpScaffold(
        title = stringResource(R.string.settings),
        onBack = onBack,
        modifier = modifier,
        bottomPadding = contentPadding.calculateBottomPadding() + 24.dp,
    ) {
        // The heading semantics let screen reader users jump straight to this section title.
        Text(
            text = stringResource(R.string.settings_text_size),
            style = MaterialTheme.typography.titleLarge.copy(fontSize = 24.sp),
            fontWeight = FontWeight.Bold,
            color = Ink,
            modifier = Modifier
                .padding(start = 4.dp)
                .semantics { heading() },
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = stringResource(R.string.settings_text_size_hint),
            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 19.sp, lineHeight = 26.sp),
            color = InkSecondary,
            modifier = Modifier.padding(start = 4.dp),
        )
        Spacer(Modifier.height(16.dp))
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            modifier = Modifier.selectableGroup(),
        ) {
            // Options appear in enum declaration order. Tapping the option that is already
            // selected still calls onTextSizeChange with the same value, so the caller must
            // tolerate repeats.
            TextSize.entries.forEach { size ->
                TextSizeOption(
                    option = size,
                    current = textSize,
                    selected = size == textSize,
                    onClick = { onTextSizeChange(size) },
                )
            }
        }
    }
}

/**
 * Ett val — hela kortet är knappen. [scale] skalar etiketten från den aktuella storleken till
 * valets, så varje val visas i sin egen storlek. Vald syns också av en fylld ikoncirkel,
 * inte bara av färgen, och rollen RadioButton gör valet tydligt för TalkBack.
 */
@Composable
private fun TextSizeOption(
    option: TextSize,
    current: TextSize,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The selected option always gets 1 and shows the base 21 sp. Others scale relative to it: if
    // option.growth is 1.3 and current.growth is 1.0, scale is 1.3 and the label is 27.3 sp. Any
    // growth of zero in the current size would make this non-finite.
    val scale = option.growth / current.growth
    // The label comes from labelRes, so every TextSize entry needs a string mapping there.
    val label = stringResource(labelRes(option))
    // Putting selectable on the whole Surface makes the entire card one touch target. The parent's
    // selectableGroup ties these radio roles together as a single choice.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(
                selected = selected,
                role = Role.RadioButton,
                onClick = onClick,
            ),
        shape = OptionShape,
        color = if (selected) Color(0xFFE3F3F4) else Color.White,
        contentColor = Ink,
        border = BorderStroke(
            width = if (selected) 3.dp else 1.dp,
            color = if (selected) TealDeep else Color(0xFFCBD5DA),
        ),
    ) {
        // A minimum height of 80 dp keeps small labels easy to tap. The row grows beyond that when
        // scaled text wraps onto more lines.
        Row(
            modifier = Modifier
                .heightIn(min = 80.dp)
                .padding(horizontal = 20.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Line height scales by the same factor as the font, keeping the 28 to 21 ratio.
            // weight(1f) lets long labels wrap instead of pushing the check circle off the card.
            Text(
                text = label,
                style = MaterialTheme.typography.titleLarge.copy(
                    fontSize = 21.sp * scale,
                    lineHeight = 28.sp * scale,
                ),
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                modifier = Modifier.weight(1f),
            )
            // The 40 dp circle box is laid out even when it is empty, so labels line up at the
            // same width on every card.
            Spacer(Modifier.width(12.dp))
            // Bockmarkering i fyllt ikoncirkel — färg är ingen ensam indikator.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(
                        color = if (selected) TealDeep else Color.Transparent,
                        shape = CircleShape,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The icon has no content description because the selectable semantics already
                // announce the selected state.
                if (selected) {
                    Icon(
                        imageVector = Icons.Rounded.Check,
                        contentDescription = null,
                        tint = Color.White,
                        modifier = Modifier.size(28.dp),
                    )
                }
            }
        }
    }
}

/**
 * The same shape serves as both the surface outline and the border, so the corners match.
 */
private val OptionShape = RoundedCornerShape(24.dp)

/**
 * This when has no else branch, so adding a TextSize entry fails to compile until it is mapped
 * here.
 */
private fun labelRes(size: TextSize): Int = when (size) {
    TextSize.Normal -> R.string.text_size_normal
    TextSize.Large -> R.string.text_size_large
    TextSize.ExtraLarge -> R.string.text_size_extra_large
}

@Preview(showBackground = true, widthDp = 360, heightDp = 740)
@Composable
private fun SettingsScreenPreview() {
    // The theme wrapper makes MaterialTheme.typography resolve to the app's styles in the preview.
    ZenvaliaTheme {
        SettingsScreen(
            textSize = TextSize.Normal,
            onTextSizeChange = {},
            onBack = {},
        )
    }
}
