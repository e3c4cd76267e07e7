/*
 * Registers two Compose destinations for the profile tab: a profile screen at the given route, and
 * a privacy screen at a child route built from it. Most profile callbacks are passed through from
 * the caller or open the privacy screen. Delete-all runs in a coroutine and then shows a toast.
 * The privacy screen closes itself through its own back stack entry.
 */
package se.zenvalia.app.ui.profile

import android.widget.Toast
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import kotlinx.coroutines.launch
import se.zenvalia.app.BuildConfig
import se.zenvalia.app.R
import se.zenvalia.app.device.DeviceInfo
import se.zenvalia.app.history.HelpHistory
import se.zenvalia.app.ui.navigation.popBackStackFrom

/** Profil-fliken: profilsida + sekretessyta under sin egen rot-sökväg. */
fun NavGraphBuilder.profileGraph(
    route: String,
    navController: NavController,
    history: HelpHistory,
    onOpenHistory: () -> Unit,
    onOpenFavorites: () -> Unit,
    contentPadding: PaddingValues,
) {
    // For example, "profil" gives "profil/integritet". Both destinations and the navigate call use
    // this one value, so they always match.
    val privacyRoute = "$route/integritet"

    composable(route) {
        val context = LocalContext.current
        // This scope is tied to this destination's composition, so leaving the screen cancels a
        // deletion that is still running.
        val scope = rememberCoroutineScope()
        // The string is looked up here during composition, because stringResource cannot be called
        // inside the launched coroutine.
        val done = stringResource(R.string.profile_delete_all_done)
        ProfileScreen(
            DeviceInfo.current,
            versionName = BuildConfig.VERSION_NAME,
            onOpenHistory = onOpenHistory,
            onOpenFavorites = onOpenFavorites,
            onDeleteAll = {
                scope.launch {
                    history.deleteAll()
                    // The toast shows only after deleteAll returns; if deleteAll throws, the toast
                    // is skipped.
                    Toast.makeText(context, done, Toast.LENGTH_SHORT).show()
                }
            },
            onOpenPrivacy = { navController.navigate(privacyRoute) },
            contentPadding = contentPadding,
        )
    }
    // The entry lets the back action target this exact destination through popBackStackFrom.
    composable(privacyRoute) { entry ->
        PrivacyScreen(
            onBack = { navController.popBackStackFrom(entry) },
            contentPadding = contentPadding,
        )
    }
}
