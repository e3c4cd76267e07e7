/*
 * Builds the home screen's top banner: app name with a heart, subtitle, a tilted handwritten
 * tagline with an arrow, a round settings button, a photo, and faint background shapes.
 * HeroSection reads the width it is given and the user's font scale, then picks one of two
 * arrangements. In the layered one, the texts and button float over the photo inside a box of
 * fixed height. In the stacked one, the texts sit in a row above a separate photo box. Both
 * arrangements share the same text, drawing and button helpers, and the settings click is handed
 * down unchanged to the button.
 */
package se.zenvalia.app.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import se.zenvalia.app.R
import se.zenvalia.app.ui.theme.ZenvaliaTheme
import se.zenvalia.app.ui.theme.HandwritingStyle
import se.zenvalia.app.ui.theme.HeartCoral
import se.zenvalia.app.ui.theme.HeroTextShadow
import se.zenvalia.app.ui.theme.Ink

/**
 * Font scale at or above which the stacked arrangement is used; for example 1.3 switches to
 * stacked, while 1.15 stays layered.
 */
private const val StackedLayoutFontScale = 1.3f
/**
 * At 1.0 the layered photo may take the full screen width when the height budget allows it.
 */
private const val MaxPhotoWidthFraction = 1.0f
private val HeroTopAir = 6.dp
private val MinLayeredHeroHeight = 340.dp
/**
 * The photo is shifted down by this amount, past the hero's bottom edge, and the same amount is
 * added back to its height budget in LayeredHero.
 */
private val PhotoOverlapIntoCards = 16.dp
/**
 * Space kept free above the photo in the layered arrangement; it is subtracted from the hero
 * height before sizing the photo.
 */
private val MinHeadroomAbovePhoto = 140.dp
/**
 * One shadow is shared by all three white texts so they look alike over the photo and the pale
 * shapes.
 */
private val HeroShadow = Shadow(
    color = HeroTextShadow,
    offset = Offset(0f, 3f),
    blurRadius = 10f
)

@Composable
fun HeroSection(
    onSettingsClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    BoxWithConstraints(
        modifier = modifier.fillMaxWidth()
    ) {
        val screenWidth = maxWidth
        val density = LocalDensity.current

        // Uses >= so a font scale of exactly 1.3 already gives the stacked arrangement.
        if (density.fontScale >= StackedLayoutFontScale) {
            StackedHero(
                screenWidth = screenWidth,
                minHeight = minHeight,
                onSettingsClick = onSettingsClick
            )
        } else {
            // minHeight is the incoming minimum constraint and can be 0 when the caller sets no
            // height, so 340 dp is the floor; with the preview's fixed 376 dp, heroHeight is 376.
            val heroHeight = maxOf(minHeight, MinLayeredHeroHeight)
            LayeredHero(
                screenWidth = screenWidth,
                heroHeight = heroHeight,
                onSettingsClick = onSettingsClick
            )
        }
    }
}

@Composable
private fun LayeredHero(
    screenWidth: Dp,
    heroHeight: Dp,
    onSettingsClick: () -> Unit
) {
    // Height budget for the photo; at 376 dp this gives 16 + 376 - 140 = 252 dp, and at the 340 dp
    // floor it gives 216 dp.
    val visiblePhotoHeight = PhotoOverlapIntoCards + heroHeight - MinHeadroomAbovePhoto
    // Because aspectRatio later derives height as width divided by SeniorHelperAspectRatio, taking
    // the smaller width keeps the photo's height at or below visiblePhotoHeight and its width at
    // or below the screen width.
    val photoWidth = minOf(
        screenWidth * MaxPhotoWidthFraction,
        visiblePhotoHeight * SeniorHelperAspectRatio
    )

    // Children draw in order, so decorations sit at the back, then the photo, then the texts, with
    // the button on top and receiving touches first.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(heroHeight)
    ) {
        HeroDecorations(
            modifier = Modifier.matchParentSize()
        )

        SeniorPhoto(
            screenWidth = screenWidth,
            photoWidth = photoWidth,
            modifier = Modifier.align(Alignment.BottomEnd)
        )

        // The texts take 78% of the width, about 306.5 dp on a 393 dp screen, and may overlap the
        // photo behind them.
        HeroTexts(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 20.dp, top = 20.dp + HeroTopAir)
                .width(screenWidth * 0.78f)
        )

        SettingsButton(
            onClick = onSettingsClick,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 12.dp + HeroTopAir, end = 16.dp)
        )
    }
}

@Composable
private fun StackedHero(
    screenWidth: Dp,
    minHeight: Dp,
    onSettingsClick: () -> Unit
) {
    // When minHeight exceeds the content, SpaceBetween puts the extra space between the text block
    // and the photo block, which pushes the photo to the bottom.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = minHeight),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            HeroTexts(
                modifier = Modifier.padding(start = 20.dp, top = 20.dp + HeroTopAir, end = 96.dp)
            )
            SettingsButton(
                onClick = onSettingsClick,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 12.dp + HeroTopAir, end = 16.dp)
            )
        }

        // This box has no height of its own, so it takes the photo's size, and the decorations
        // cover only the photo's area.
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            HeroDecorations(
                modifier = Modifier.matchParentSize()
            )
            SeniorPhoto(
                screenWidth = screenWidth,
                photoWidth = screenWidth * 0.92f,
                modifier = Modifier.align(Alignment.BottomEnd)
            )
        }
    }
}

@Composable
private fun SeniorPhoto(
    screenWidth: Dp,
    photoWidth: Dp,
    modifier: Modifier = Modifier
) {
    // offset moves only where the image is drawn, not its measured size. The image therefore
    // sticks out 4% of the screen width past the right edge and 16 dp below the bottom without
    // changing the parent's layout.
    SeniorHeroImage(
        modifier = modifier
            .offset(
                x = screenWidth * 0.04f,
                y = PhotoOverlapIntoCards
            )
            .width(photoWidth)
            .aspectRatio(SeniorHelperAspectRatio)
    )
}

@Composable
private fun HeroTexts(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(R.string.app_name),
                modifier = Modifier.weight(1.0f, fill = false).semantics { heading() },
                style = MaterialTheme.typography.displaySmall.copy(shadow = HeroShadow),
                color = Color.White,
                maxLines = 1,
                autoSize = TextAutoSize.StepBased(minFontSize = 30.sp, maxFontSize = 46.sp)
            )
            // The negative y lifts the heart 14 dp, so it sits higher than the top of the title.
            HeartWithSparks(modifier = Modifier.offset(2.dp, (-14).dp))
        }
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = stringResource(R.string.home_subtitle),
            style = MaterialTheme.typography.headlineSmall.copy(shadow = HeroShadow),
            color = Color.White
        )
        Spacer(modifier = Modifier.height(30.dp))
        Text(
            text = stringResource(R.string.home_tagline),
            style = HandwritingStyle.copy(shadow = HeroShadow),
            color = Color.White,
            modifier = Modifier
                .padding(start = 4.dp)
                .rotate(-7f)
        )
        CurvedArrow(
            modifier = Modifier
                .padding(start = 48.dp, top = 6.dp)
                .size(width = 48.dp, height = 38.dp)
        )
    }
}

@Composable
private fun HeartWithSparks(modifier: Modifier = Modifier) {
    // In this 46 by 48 dp box, the tilted heart fills the lower left and a 22 dp spark canvas sits
    // in the upper right, overlapping the heart slightly.
    Box(modifier = modifier.size(46.dp, 48.dp)) {
        Icon(
            imageVector = Icons.Rounded.Favorite,
            contentDescription = null,
            tint = HeartCoral,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .size(34.dp)
                .rotate(14f)
        )
        // All three strokes are given as fractions of the canvas, so they scale if the 22 dp size
        // changes.
        Canvas(modifier = Modifier.align(Alignment.TopEnd).size(22.dp)) {
            val strokeWidth = 2.5.dp.toPx()
            drawLine(
                color = Color.White,
                start = Offset(size.width * 0.15f, size.height * 0.05f),
                end = Offset(size.width * 0.25f, size.height * 0.4f),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round
            )
            drawLine(
                color = Color.White,
                start = Offset(size.width * 0.75f, size.height * 0.2f),
                end = Offset(size.width * 0.5f, size.height * 0.5f),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round
            )
            drawLine(
                color = Color.White,
                start = Offset(size.width * 0.95f, size.height * 0.75f),
                end = Offset(size.width * 0.62f, size.height * 0.8f),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round
            )
        }
    }
}

@Composable
private fun CurvedArrow(modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        val strokeWidth = 3.dp.toPx()
        // start is where the curve ends and the arrowhead tip sits, at the right of the canvas, a
        // bit below the middle.
        val start = Offset(size.width * 0.92f, size.height * 0.62f)
        val curve = Path().apply {
            moveTo(size.width * 0.08f, 0f)
            // The curve starts at the top left and bends through a control point near the lower
            // left before it reaches the tip.
            quadraticTo(size.width * 0.02f, size.height * 0.9f, start.x, start.y)
        }
        drawPath(
            path = curve,
            color = Color.White,
            style = Stroke(width = strokeWidth, cap = StrokeCap.Round)
        )
        // This stroke and the next run back from the tip, one up-left and one down-left, to form
        // the arrowhead.
        drawLine(
            color = Color.White,
            start = start,
            end = start + Offset(-size.width * 0.24f, -size.height * 0.28f),
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round
        )
        drawLine(
            color = Color.White,
            start = start,
            end = start + Offset(-size.width * 0.26f, size.height * 0.2f),
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round
        )
    }
}

@Composable
private fun HeroDecorations(modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        // Every shape is placed as a fraction of the canvas, so the decorations stretch with
        // whatever box they fill.
        val w = size.width
        val h = size.height
        // The radius is half the width, centred at 80% of the width; with w = 393 the circle spans
        // x from about 117.9 to 510.9 px, past the right edge.
        drawCircle(
            color = Color.White.copy(alpha = 0.1f),
            radius = w * 0.5f,
            center = Offset(w * 0.8f, h * 0.45f)
        )
        // Closed band: the top edge curves from 72% of the height at the left up to 46% at the
        // right, and the bottom edge returns from 70% at the right to 96% at the left.
        val wave = Path().apply {
            moveTo(0f, h * 0.72f)
            cubicTo(w * 0.35f, h * 0.58f, w * 0.65f, h * 0.62f, w, h * 0.46f)
            lineTo(w, h * 0.7f)
            cubicTo(w * 0.62f, h * 0.84f, w * 0.30f, h * 0.80f, 0f, h * 0.96f)
            close()
        }
        drawPath(path = wave, color = Color.White.copy(alpha = 0.09f))
    }
}

@Composable
private fun SettingsButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Passing onClick to Surface makes the whole 68 dp circle the touch target.
    Surface(
        onClick = onClick,
        modifier = modifier.size(68.dp),
        shape = CircleShape,
        color = Color(0xFFEFFAFB),
        contentColor = Ink,
        shadowElevation = 4.dp
    ) {
        // The icon carries no text, so this description is the button's only label for screen
        // readers.
        Icon(
            imageVector = Icons.Rounded.Settings,
            contentDescription = stringResource(R.string.home_settings_cd),
            modifier = Modifier.padding(17.dp).size(32.dp)
        )
    }
}

@Preview(showBackground = true, widthDp = 393, heightDp = 851)
@Composable
private fun HeroSectionPreview() {
    ZenvaliaTheme {
        // The fixed 376 dp height becomes minHeight, so at normal font scale the layered hero is
        // 376 dp tall.
        HeroSection(onSettingsClick = {}, modifier = Modifier.height(376.dp))
    }
}
