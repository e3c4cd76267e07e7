package se.zenvalia.app.ui.phonehelp

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import se.zenvalia.app.R
import se.zenvalia.app.ui.theme.TealDeep

@Composable
private fun StepRow(
    number: Int,
    text: String,
    stepLabel: String,
) {
    // The whole row is read out as one accessibility node.
    Row(
        modifier = Modifier.semantics(mergeDescendants = true) {},
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Replaces the digit's own semantics with stepLabel, so the merged row is read as the
        // label followed by the step text rather than as a bare number.
        Box(
            modifier = Modifier
                .size(56.dp)
                .background(TealDeep, CircleShape)
                .clearAndSetSemantics { contentDescription = stepLabel },
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = number.toString(),
                color = Color.White,
                fontSize = 30.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
        Spacer(Modifier.width(16.dp))
        // weight(1f) gives the text the width left after the 56dp circle and 16dp spacer, so long
        // steps wrap instead of squeezing the circle.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 21.sp, lineHeight = 28.sp),
        )
    }
}

/**
 * The border, glyphs and label always use FavoriteRed; only the fill changes with state.
 */
private val FavoriteRed = Color(0xFFC62839)
private val FavoriteBackground = Color(0xFFFDECEE)

@Composable
private fun FavoriteButton(
    isFavorite: Boolean,
    onClick: () -> Unit,
) {
    // Resolved on every recomposition, so the spoken description follows isFavorite as soon as the
    // caller flips it.
    val buttonDescription = stringResource(
        if (isFavorite) R.string.favorite_saved_description else R.string.favorite_add_description,
    )
    // A saved favourite shows a tinted fill and a star; an unsaved one shows a white fill and a
    // plus.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .semantics { contentDescription = buttonDescription },
        shape = RoundedCornerShape(28.dp),
        color = if (isFavorite) FavoriteBackground else Color.White,
        contentColor = FavoriteRed,
        border = BorderStroke(2.dp, FavoriteRed),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            when {
                isFavorite -> Text(
                    text = "★",
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    color = FavoriteRed,
                )
                else -> Text(
                    text = "+",
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    color = FavoriteRed,
                )
            }
            Spacer(Modifier.width(8.dp))
            Text(
                text = stringResource(R.string.favorite_add),
                style = MaterialTheme.typography.bodyLarge,
                color = FavoriteRed,
            )
        }
    }
}
