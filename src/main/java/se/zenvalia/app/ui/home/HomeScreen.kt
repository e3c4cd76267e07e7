/*
 * Builds a home screen where a hero section sits above a grid of feature cards inside one
 * vertically scrolling layout, with a strip painted over the status bar. A custom measure policy
 * measures the cards first and then gives the hero at least the leftover viewport height, never
 * less than a fixed minimum. On tall screens this pushes the cards to the bottom edge, and on
 * short screens the content becomes taller than the viewport and scrolls. Feature and settings
 * taps go straight to the caller's callbacks.
 */
package se.zenvalia.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import se.zenvalia.app.ui.theme.ZenvaliaTheme
import se.zenvalia.app.ui.theme.SkyTealBottom
import se.zenvalia.app.ui.theme.SkyTealMid
import se.zenvalia.app.ui.theme.SkyTealTop

@Suppress("LONG_METHOD")
@Composable
fun HomeScreen(
    onFeatureClick: (HomeFeature) -> Unit,
    onSettingsClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
) {
    // The outer box paints SkyTealBottom so the inset areas left uncovered by the padded inner box
    // show a solid color.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(SkyTealBottom),
    ) {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                // Top and horizontal insets only; the bottom space comes from contentPadding.
                .windowInsetsPadding(
                    WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal),
                ),
        ) {
            // The viewport height is captured here because the scrolling layout below receives an
            // unbounded maximum height from verticalScroll and cannot read it from its own
            // constraints.
            val viewportHeight = maxHeight
            // The caller's bottom padding, such as space for a navigation bar, is added to the
            // fixed gap so the last cards are never hidden behind it.
            val cardsBottomSpace = contentPadding.calculateBottomPadding() + CardsBottomSpacing
            // Cards are measured first so the hero can fill the rest of the viewport.
            val heroFirstMeasure = remember(cardsBottomSpace, viewportHeight) {
                MeasurePolicy { measurables, constraints ->
                    val measuredWidth = constraints.maxWidth
                    val fixedWidthConstraints = Constraints.fixedWidth(measuredWidth)
                    // Index 1 is FeatureGrid and index 0 is HeroSection, following the order of
                    // the content lambda, so reordering the children breaks the layout.
                    val cardsPlaceable = measurables[1].measure(fixedWidthConstraints)
                    val cardsSpacingPx = cardsBottomSpace.roundToPx()
                    // Example: a 2000px viewport, 1400px of cards and 40px of spacing leave 560px;
                    // if that is under the minimum, the minimum wins and the content scrolls. The
                    // result can be negative on small screens, which the next line absorbs.
                    val requiredHeroHeight = viewportHeight.roundToPx() - cardsPlaceable.height - cardsSpacingPx
                    val heroMinHeightPx = requiredHeroHeight.coerceAtLeast(MinHeroHeight.roundToPx())
                    // Only a minimum height is set, so the hero can still grow taller if its own
                    // content needs more space.
                    val heroPlaceable = measurables[0].measure(
                        fixedWidthConstraints.copy(minHeight = heroMinHeightPx),
                    )

                    // The spacing is included in the height but nothing is placed in it, leaving
                    // empty space below the cards.
                    val contentHeight = heroPlaceable.height + cardsPlaceable.height + cardsSpacingPx
                    layout(measuredWidth, contentHeight) {
                        heroPlaceable.place(x = 0, y = 0)
                        cardsPlaceable.place(x = 0, y = heroPlaceable.height)
                    }
                }
            }

            Layout(
                measurePolicy = heroFirstMeasure,
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .background(HomeBackground),
                content = {
                    HeroSection(onSettingsClick = onSettingsClick)
                    FeatureGrid(
                        features = HomeFeature.entries,
                        onFeatureClick = onFeatureClick,
                        modifier = Modifier.padding(horizontal = 16.dp),
                    )
                },
            )
        }

        // Drawn after the scrolling content, so it sits on top and covers the status bar area with
        // the gradient's top color.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .windowInsetsTopHeight(WindowInsets.statusBars)
                .background(SkyTealTop),
        )
    }
}

@Preview(showSystemUi = true, device = Devices.PIXEL_9)
@Composable
private fun HomeScreenPreview() {
    ZenvaliaTheme {
        HomeScreen(
            onFeatureClick = {},
            onSettingsClick = {},
        )
    }
}

/**
 * Renders on a smaller device, where the hero falls back to its minimum height and the screen
 * scrolls.
 */
@Preview(showSystemUi = true, device = Devices.NEXUS_5)
@Composable
private fun HomeScreenSmallPreview() {
    ZenvaliaTheme {
        HomeScreen(
            onFeatureClick = {},
            onSettingsClick = {},
        )
    }
}

@Preview(showSystemUi = true, device = Devices.PIXEL_9, fontScale = 1.3f)
@Composable
private fun HomeScreenLargeTextPreview() {
    ZenvaliaTheme {
        HomeScreen(
            onFeatureClick = {},
            onSettingsClick = {},
        )
    }
}

/**
 * Applied to the layout itself, so the gradient stretches over the full content height, not just
 * the visible viewport.
 */
private val HomeBackground = Brush.verticalGradient(
    0f to SkyTealTop,
    0.32f to SkyTealMid,
    1f to SkyTealBottom,
)
private val CardsBottomSpacing = 16.dp
private val MinHeroHeight = 340.dp
