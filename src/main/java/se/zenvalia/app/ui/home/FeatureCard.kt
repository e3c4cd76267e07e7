/*
 * Draws one clickable Home card for a HomeFeature, with the feature's fill colour, a soft tinted
 * shadow and a faint white border. Inside, a top row puts the feature's bitmap icon at the
 * bottom-left of a fixed-height slot and a round accent-coloured arrow at the far end. The title
 * and description text, both read from string resources, sit below the row. FeatureIcon wraps the
 * icon bitmap in a high-quality painter that is remembered per bitmap. A preview renders the first
 * HomeFeature entry inside ZenvaliaTheme.
 */
package se.zenvalia.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import se.zenvalia.app.ui.theme.ZenvaliaTheme
import se.zenvalia.app.ui.theme.Ink
import se.zenvalia.app.ui.theme.InkSecondary
import se.zenvalia.app.ui.theme.SoftShadow

/**
 * The shadow and the Card both use this shape, so the shadow outline follows the rounded corners
 * exactly.
 */
private val CardShape = RoundedCornerShape(30.dp)
/**
 * A fixed slot height keeps the row, and so the title below it, at the same height on every card
 * whatever the feature's iconSize.
 */
private val IconSlotHeight = 84.dp

/**
 * Card for one Home action: a soft tinted shadow, the feature's fill colour
 * and a subtle white edge.
 */
@Composable
fun FeatureCard(
    feature: HomeFeature,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The shadow is added after any modifiers from the caller, so caller padding or size is
    // applied outside the shadowed area.
    Card(
        onClick = onClick,
        modifier = modifier.shadow(
            elevation = 10.dp,
            shape = CardShape,
            ambientColor = SoftShadow.copy(alpha = 0.18f),
            spotColor = SoftShadow.copy(alpha = 0.25f)
        ),
        shape = CardShape,
        colors = CardDefaults.cardColors(
            containerColor = feature.containerColor,
            contentColor = Ink
        ),
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.7f))
    ) {
        // Bottom padding is only 8dp, less than the 16dp top, so the description sits close to the
        // card's lower edge.
        Column(
            modifier = Modifier
                .padding(
                    start = 20.dp,
                    top = 16.dp,
                    end = 16.dp,
                    bottom = 8.dp
                )
        ) {
            // With bottom alignment, the 46dp arrow circle lines up with the bottom of the 84dp
            // icon slot. The row is 84dp tall.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Bottom
            ) {
                FeatureIcon(feature = feature)
                // The weighted spacer takes up all free width, which pushes the arrow to the end
                // edge.
                Spacer(modifier = Modifier.weight(1f))
                // Small circular arrow anchored in the corner.
                Box(
                    modifier = Modifier
                        .size(46.dp)
                        .clip(CircleShape)
                        .background(feature.accentColor),
                    contentAlignment = Alignment.Center
                ) {
                    // The icon is decorative, so it has no content description because the whole
                    // card is the click target. At 32dp inside a 46dp circle it leaves 7dp on each
                    // side.
                    Icon(
                        imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = Ink
                    )
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = stringResource(feature.titleRes),
                color = Ink,
                style = MaterialTheme.typography.titleLarge
            )
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = stringResource(feature.descriptionRes),
                color = InkSecondary,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}

/**
 * The icon is aligned to the bottom of a fixed 84dp slot; its height is not
 * bounded by the slot, so larger icons may extend above it.
 */
@Composable
private fun FeatureIcon(feature: HomeFeature) {
    // Load the PNG as an ImageBitmap and draw it with FilterQuality.High so
    // large source images are not aliased when downscaled.
    val bitmap = ImageBitmap.imageResource(feature.iconRes)
    // Keying on the bitmap means a new painter is built only when a different bitmap comes back,
    // not on every recomposition.
    val painter = remember(bitmap) {
        BitmapPainter(bitmap, filterQuality = FilterQuality.High)
    }
    Box(
        modifier = Modifier.height(IconSlotHeight),
        contentAlignment = Alignment.BottomStart
    ) {
        // The order matters here. The unbounded wrapContentHeight lifts the slot's 84dp limit
        // before size applies, so an icon taller than 84dp, say 100dp, is still drawn at full
        // size. It stays bottom-aligned and extends 16dp above the slot.
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier
                .wrapContentHeight(align = Alignment.Bottom, unbounded = true)
                .size(feature.iconSize),
            contentScale = ContentScale.Fit
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun FeatureCardPreview() {
    ZenvaliaTheme {
        // This needs at least one HomeFeature entry, because first() throws on an empty list.
        FeatureCard(feature = HomeFeature.entries.first(), onClick = {})
    }
}
