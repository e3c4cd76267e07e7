/*
 * Builds the app's root UI: a Scaffold with a bottom tab bar wrapped around one NavHost that holds
 * Home, settings, the history and favorites graph, profile and phone help. One nav controller, one
 * phone-help service and one history store are created here and shared by every graph. On each
 * recomposition the selected tab is worked out from the current back-stack route. Tab taps go
 * through navigateToTab. Text size belongs to the caller and is only passed on to the settings
 * screen.
 */
package se.zenvalia.app.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import se.zenvalia.app.history.FileHelpHistory
import se.zenvalia.app.phonehelp.createPhoneHelpService
import se.zenvalia.app.settings.TextSize
import se.zenvalia.app.ui.history.historyGraph
import se.zenvalia.app.ui.home.HomeFeature
import se.zenvalia.app.ui.home.HomeScreen
import se.zenvalia.app.ui.navigation.SETTINGS_ROUTE
import se.zenvalia.app.ui.navigation.ZenvaliaBottomBar
import se.zenvalia.app.ui.navigation.TopLevelDestination
import se.zenvalia.app.ui.navigation.popBackStackFrom
import se.zenvalia.app.ui.phonehelp.phoneHelpGraph
import se.zenvalia.app.ui.profile.profileGraph
import se.zenvalia.app.ui.settings.SettingsScreen

@Composable
fun ZenvaliaApp(
    textSize: TextSize = TextSize.Normal,
    onTextSizeChange: (TextSize) -> Unit = {},
) {
    val navController = rememberNavController()
    // remember keeps one service and one history store across recompositions, so the graphs never
    // receive fresh instances when the bar selection changes.
    val service = remember { createPhoneHelpService() }
    val context = LocalContext.current
    val history = remember { FileHelpHistory.get(context) }

    // Reading the back stack as state makes this function recompose on every navigation, which
    // keeps the bar's highlighted tab in step.
    val entry = navController.currentBackStackEntryAsState().value
    val route = entry?.destination?.route
    // A tab matches its exact route or any route under it plus "/", so a route like History.route
    // + "/x" selects History while a route merely sharing its prefix does not. Settings and
    // phone-help routes match no tab and fall back to Home.
    val current = TopLevelDestination.entries.firstOrNull { route == it.route || (route?.startsWith(it.route + "/") == true) }
        ?: TopLevelDestination.Home

    // The flag tells navigateToTab whether the tapped tab is the one already highlighted.
    val goTab = { dest: TopLevelDestination ->
        navigateToTab(navController, dest, dest == current)
    }

    // With zero insets, innerPadding carries only the bottom bar's space, not the system bars.
    Scaffold(
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        containerColor = MaterialTheme.colorScheme.background,
        bottomBar = { ZenvaliaBottomBar(current, goTab) },
    ) { innerPadding ->
        NavHost(navController, startDestination = TopLevelDestination.Home.route) {
            composable(TopLevelDestination.Home.route) {
                HomeScreen(
                    onFeatureClick = { navController.navigate(it.route) },
                    onSettingsClick = { navController.navigate(SETTINGS_ROUTE) },
                    contentPadding = innerPadding,
                )
            }
            historyGraph(
                historyRoute = TopLevelDestination.History.route,
                favoritesRoute = TopLevelDestination.Favorites.route,
                navController = navController,
                history = history,
                contentPadding = innerPadding,
                onShowMe = { navController.navigate(HomeFeature.ShowMe.route) },
            )
            profileGraph(
                route = TopLevelDestination.Profile.route,
                navController = navController,
                history = history,
                onOpenHistory = { navigateToTab(navController, TopLevelDestination.History, false) },
                onOpenFavorites = { navigateToTab(navController, TopLevelDestination.Favorites, false) },
                contentPadding = innerPadding,
            )

            // Settings screen, opened from Home:
            composable(SETTINGS_ROUTE) { backEntry ->
                SettingsScreen(
                    textSize = textSize,
                    onTextSizeChange = onTextSizeChange,
                    onBack = { navController.popBackStackFrom(backEntry) },
                    contentPadding = innerPadding,
                )
            }
            // Feature outside the tab graphs (reached from the Home grid):
            phoneHelpGraph(
                graphRoute = HomeFeature.PhoneHelp.route,
                showMeRoute = HomeFeature.ShowMe.route,
                navController = navController,
                service = service,
                history = history,
                contentPadding = innerPadding,
                onFinished = {
                    // Back to the Hem tab's root without pushing another Hem
                    navController.popBackStack(TopLevelDestination.Home.route, inclusive = false)
                },
            )
        }
    }
}

private fun navigateToTab(
    navController: NavHostController,
    destination: TopLevelDestination,
    isCurrentTab: Boolean,
) {
    // Re-tapping a tab pops its own stack to its root, and nothing new is pushed.
    if (isCurrentTab) {
        // Re-tap current tab: pop this tab back to its root without pushing another copy.
        navController.popBackStack(destination.route, inclusive = false)
        return
    }
    // Any other tab is navigated to normally.
    navController.navigate(destination.route) {
        // Clearing everything above the graph's start destination stops tab switches from stacking
        // up, so Back from any tab returns to the start.
        popUpTo(navController.graph.findStartDestination().id)
        // Avoids pushing a second copy when the destination is already on top.
        launchSingleTop = true
    }
}
