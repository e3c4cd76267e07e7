/*
 * Shows the senior helper artwork scaled to fit without cropping, with its lowest part fading into
 * whatever lies behind it. The image is drawn into an offscreen layer, and then a gradient mask is
 * blended over it.
 */
package se.zenvalia.app.ui.home

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import se.zenvalia.app.R

internal const val SeniorHelperAspectRatio = 1.3428836f

/**
 * Mask that keeps the artwork opaque and fades its bottom edge to transparent.
 */
private val BottomFade = Brush.verticalGradient(
    0f to Color.Black,
    0.86f to Color.Black,
    1f to Color.Transparent,
)

@Composable
fun SeniorHeroImage(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(R.drawable.senior_helper),
        contentDescription = null,
        modifier = modifier
            .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
            .drawWithContent {
                drawContent()
                // DstIn keeps image pixels only as far as the mask is opaque, so the top 86% of
                // the height stays solid and the rest fades out. The offscreen layer keeps the
                // blend from also erasing what lies beneath the image.
                drawRect(brush = BottomFade, blendMode = BlendMode.DstIn)
            },
        // Keep the full artwork.
        contentScale = ContentScale.Fit,
    )
}
