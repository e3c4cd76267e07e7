/*
 * Lays out the home feature cards in rows of one or two, with the column count taken from the
 * measured width divided by the font scale. Features are split into rows with chunked. Each card
 * gets an equal weight in its row, and a short last row is padded with weighted spacers.
 */
package se.zenvalia.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/**
 * Compared with the width divided by the font scale, so larger text needs a wider screen before
 * two columns appear.
 */
private val TwoColumnMinWidth = 300.dp
private val ColumnSpacing = 14.dp
private val RowSpacing = 10.dp

@Composable
fun FeatureGrid(
    features: List<HomeFeature>,
    onFeatureClick: (HomeFeature) -> Unit,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        val density = LocalDensity.current
        val fontScale = density.fontScale
        // For example, 360.dp at font scale 1.0 gives 360 and two columns, while at 1.3 it gives
        // about 277 and one column.
        val effectiveWidth = maxWidth / fontScale
        val columns = if (effectiveWidth < TwoColumnMinWidth) 1 else 2

        Column(verticalArrangement = Arrangement.spacedBy(RowSpacing)) {
            // With three features and two columns this yields rows [a, b] and [c], and the second
            // row gets one spacer so c keeps half the width.
            features.chunked(columns).forEach { rowFeatures ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Min),
                    horizontalArrangement = Arrangement.spacedBy(ColumnSpacing),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each click lambda is remembered with the callback and the feature as keys,
                    // so it is rebuilt only when one of them changes.
                    rowFeatures.forEach { feature ->
                        val onClick =
                            remember(onFeatureClick, feature) { { onFeatureClick(feature) } }
                        // The row takes its minimum intrinsic height and each card fills it, so
                        // the cards in a row match the tallest one.
                        FeatureCard(
                            feature = feature,
                            onClick = onClick,
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight(),
                        )
                    }
                    // Fyll ut rader som inte går jämnt upp (t.ex. 3+ kort i två kolumner).
                    repeat(columns - rowFeatures.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}
