/*
 * Builds the app's bottom navigation bar: a white, shadowed bar with rounded top corners and one
 * item per destination flagged for it. The caller passes in the selected destination, and a tap
 * only reports its destination through onSelect, so the caller owns the selection state and must
 * pass the new value back.
 */
package se.zenvalia.app.ui.navigation

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import se.zenvalia.app.ui.theme.ZenvaliaTheme
import se.zenvalia.app.ui.theme.NavActive
import se.zenvalia.app.ui.theme.NavInactive
import se.zenvalia.app.ui.theme.SoftShadow

/**
 * Rounds only the top corners; the shadow uses this same shape, so it follows the curve.
 */
private val BarShape = RoundedCornerShape(topStart = 32.dp, topEnd = 32.dp)

@Composable
fun ZenvaliaBottomBar(
    selected: TopLevelDestination,
    onSelect: (TopLevelDestination) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Tonal elevation is zero so the white container gets no tint; the sense of depth comes only
    // from the shadow.
    NavigationBar(
        modifier = modifier.shadow(
            elevation = 16.dp,
            shape = BarShape,
            ambientColor = SoftShadow.copy(alpha = 0.20f),
            spotColor = SoftShadow.copy(alpha = 0.30f),
        ),
        containerColor = Color.White,
        tonalElevation = 0.dp,
    ) {
        // Items appear in the declaration order of TopLevelDestination. Entries whose
        // showInBottomBar is false get no item, and equality with selected decides which item is
        // highlighted.
        TopLevelDestination.entries.filter { it.showInBottomBar }.forEach { dest ->
            val isSelected = dest == selected
            // The indicator colour is transparent, so selection shows only through the NavActive
            // colour and the bold label weight.
            NavigationBarItem(
                selected = isSelected,
                onClick = { onSelect(dest) },
                icon = {
                    Icon(
                        painter = painterResource(dest.iconRes),
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                    )
                },
                label = {
                    Text(
                        text = stringResource(dest.labelRes),
                        style = MaterialTheme.typography.labelLarge.copy(
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                        ),
                    )
                },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = NavActive,
                    selectedTextColor = NavActive,
                    indicatorColor = Color.Transparent,
                    unselectedIconColor = NavInactive,
                    unselectedTextColor = NavInactive,
                ),
            )
        }
    }
}

/**
 * Renders the bar inside the app theme with Home selected and a handler that does nothing.
 */
@Preview(showBackground = true)
@Composable
private fun ZenvaliaBottomBarPreview() {
    ZenvaliaTheme {
        ZenvaliaBottomBar(
            selected = TopLevelDestination.Home,
            onSelect = {},
        )
    }
}
