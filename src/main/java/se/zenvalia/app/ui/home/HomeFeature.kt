/*
 * Declares the fixed set of home features as enum constants. Each one bundles a route string,
 * string resources for its title and description, an icon drawable with its display size, and a
 * card color and accent color from the theme palette.
 */
package se.zenvalia.app.ui.home

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import se.zenvalia.app.R
import se.zenvalia.app.ui.theme.CreamAccent
import se.zenvalia.app.ui.theme.CreamCard
import se.zenvalia.app.ui.theme.SkyAccent
import se.zenvalia.app.ui.theme.SkyCard

/**
 * Välkomstvägen till appens två kärnteman — "Visa mig" (kameran) och "Hjälp med mobilen".
 * Var och en har egna accentfärger (cream/sky-palett) som bär hela korttemat.
 */
enum class HomeFeature(
    val route: String,
    @StringRes val titleRes: Int,
    @StringRes val descriptionRes: Int,
    @DrawableRes val iconRes: Int,
    val iconSize: Dp,
    val containerColor: Color,
    val accentColor: Color,
) {
    /**
     * Uses the cream card and accent colors, with the camera icon drawn at 84.dp.
     */
    ShowMe(
        route = "visa-mig",
        titleRes = R.string.feature_show_me_title,
        descriptionRes = R.string.feature_show_me_description,
        iconRes = R.drawable.icon_camera,
        iconSize = 84.dp,
        containerColor = CreamCard,
        accentColor = CreamAccent,
    ),
    /**
     * Uses the sky colors, with a larger 96.dp icon than ShowMe.
     */
    PhoneHelp(
        route = "hjalp-med-mobilen",
        titleRes = R.string.feature_phone_help_title,
        descriptionRes = R.string.feature_phone_help_description,
        iconRes = R.drawable.icon_phone,
        iconSize = 96.dp,
        containerColor = SkyCard,
        accentColor = SkyAccent,
    ),
}
