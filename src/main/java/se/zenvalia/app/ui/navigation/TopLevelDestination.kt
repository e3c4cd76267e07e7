package se.zenvalia.app.ui.navigation

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import se.zenvalia.app.R

/** Top-level destinations, the bottom bar and the auxiliary [SETTINGS_ROUTE]. */
enum class TopLevelDestination(
    val route: String,
    @StringRes val labelRes: Int,
    @DrawableRes val iconRes: Int,
    /** Whether the destination is shown in the bottom bar. */
    val showInBottomBar: Boolean = true,
) {
    /**
     * Favorites and Profile keep routes but set showInBottomBar to false, so only callers that
     * check the flag leave them out of the bar.
     */
    Home("hem", R.string.nav_home, R.drawable.ic_nav_home),
    History("historik", R.string.nav_history, R.drawable.ic_nav_history),
    Favorites("favoriter", R.string.nav_favorites, R.drawable.ic_nav_favorite, showInBottomBar = false),
    Profile("jag", R.string.nav_profile, R.drawable.ic_nav_person, showInBottomBar = false),
}

/**
 * Settings has a route but no label, icon or bottom-bar entry.
 */
const val SETTINGS_ROUTE = "installningar"
