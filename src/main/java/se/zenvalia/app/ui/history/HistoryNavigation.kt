/*
 * Registers navigation destinations for a history list, a favorites list and a read-only reader
 * for one saved help entry, all backed by one HelpHistory. Both lists collect the same entries
 * flow and navigate to "<listRoute>/<id>" when a row is opened. The reader destination registered
 * for that list route looks the id up in the same flow and pops itself when no entry matches. The
 * reader waits for the entry's stored image, then reuses the phone answer screen with follow-up
 * actions hidden, and sends delete and favorite changes back to HelpHistory in coroutines.
 */
package se.zenvalia.app.ui.history

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import kotlinx.coroutines.launch
import se.zenvalia.app.R
import se.zenvalia.app.history.HelpHistory
import se.zenvalia.app.history.HelpHistoryEntry
import se.zenvalia.app.ui.navigation.popBackStackFrom
import se.zenvalia.app.ui.phonehelp.PhoneHelpAnswerScreen

/**
 * Argument key shared by the reader's route pattern and the read of the id from the back stack
 * entry's arguments.
 */
private const val ENTRY_ID = "id"

/** A history or favorites list: browse saved help entries, and reopen one read-only. */
fun NavGraphBuilder.historyGraph(
    historyRoute: String,
    favoritesRoute: String,
    navController: NavController,
    history: HelpHistory,
    contentPadding: PaddingValues,
    onShowMe: () -> Unit,
) {
    composable(historyRoute) {
        val entries by history.entries.collectAsStateWithLifecycle()
        val scope = rememberCoroutineScope()
        // For example, an entry with id "abc" under route "history" opens "history/abc", which
        // matches the reader registered for historyRoute.
        val openEntry: (HelpHistoryEntry) -> Unit = {
            navController.navigate("$historyRoute/${it.id}")
        }
        HistoryScreen(
            entries = entries,
            onOpen = openEntry,
            loadThumbnail = history::loadThumbnail,
            contentPadding = contentPadding,
            onClearAll = { scope.launch { history.clearHistory() } },
        )
    }
    composable(favoritesRoute) {
        val entries by history.entries.collectAsStateWithLifecycle()
        val openEntry: (HelpHistoryEntry) -> Unit = {
            navController.navigate("$favoritesRoute/${it.id}")
        }
        FavoritesScreen(
            entries = entries,
            onOpen = openEntry,
            loadThumbnail = history::loadThumbnail,
            contentPadding = contentPadding,
        )
    }
    // The same entry can be opened from either list (the row navigates within whichever tab it
    // came from), so register one reader destination per section route.
    savedEntryDestination(historyRoute, navController, history, contentPadding, onShowMe)
    savedEntryDestination(favoritesRoute, navController, history, contentPadding, onShowMe)
}

/** A saved-entry reader (history or favorites) for [route]. */
private fun NavGraphBuilder.savedEntryDestination(
    route: String,
    navController: NavController,
    history: HelpHistory,
    contentPadding: PaddingValues,
    onShowMe: () -> Unit,
) {
    composable(
        route = "$route/{$ENTRY_ID}",
        arguments = listOf(navArgument(ENTRY_ID) { type = NavType.StringType }),
    ) { backStack ->
        val id = backStack.arguments?.getString(ENTRY_ID)
        val entries by history.entries.collectAsStateWithLifecycle()
        // The entries value is nullable, and null means the index has not loaded. find also yields
        // null when no entry has this id, including when the id argument is missing.
        val entry = entries?.find { it.id == id }
        when {
            // Not loaded yet — render nothing until the index arrives.
            entries == null -> Unit
            // The entry is gone: leave this screen.
            entry == null -> LaunchedEffect(Unit) { navController.popBackStackFrom(backStack) }
            else -> {
                // Keyed on navController and backStack, so recompositions keep passing the same
                // lambda instance to the screen.
                val onBack: () -> Unit = remember(navController, backStack) { { navController.popBackStackFrom(backStack) } }
                HistoryEntryScreen(entry, history, onBack, contentPadding, onShowMe)
            }
        }
    }
}

/**
 * Shows a saved help entry with the same layout as the live phone answer screen, without audio
 * controls. Can delete the entry once confirmed, or toggle its favorites star.
 */
@Composable
private fun HistoryEntryScreen(
    entry: HelpHistoryEntry,
    history: HelpHistory,
    onBack: () -> Unit,
    contentPadding: PaddingValues,
    onShowMe: () -> Unit,
) {
    val id = entry.id
    // When an image exists, the state starts as Loading; otherwise it starts directly as
    // Ready(null). The state is keyed on id, so a different entry restarts the load.
    val imageState by produceState<ImageState>(
        if (entry.hasImage) ImageState.Loading else ImageState.Ready(null),
        id,
    ) {
        if (entry.hasImage) value = ImageState.Ready(history.loadImage(id))
    }
    // While the image is Loading, this returns without drawing anything. The answer screen appears
    // only once the image, or its absence, is known.
    val ready = imageState as? ImageState.Ready ?: return
    val image = ready.image

    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the confirmation dialog open across configuration changes.
    var confirmingDelete by rememberSaveable { mutableStateOf(false) }

    // Back and "worked" both just leave this screen, and "more help" does nothing for a saved
    // entry.
    PhoneHelpAnswerScreen(
        question = entry.question,
        answer = entry.answer,
        onBack = onBack,
        onWorked = onBack,
        onMoreHelp = {},
        followUp = entry.followUp,
        image = image,
        contentPadding = contentPadding,
        showFollowUpActions = false,
        onDelete = { confirmingDelete = true },
        isFavorite = entry.isFavorite,
        onToggleFavorite = { scope.launch { history.setFavorite(id, !entry.isFavorite) } },
        onShowMe = onShowMe,
    )

    if (confirmingDelete) {
        val message = stringResource(R.string.history_delete_confirm)
        val deleteLabel = stringResource(R.string.history_delete)
        val cancelLabel = stringResource(R.string.history_cancel)
        ConfirmDialog(
            message = message,
            confirmText = deleteLabel,
            dismissText = cancelLabel,
            onConfirm = {
                confirmingDelete = false
                scope.launch { history.delete(id) }
            },
            onDismiss = { confirmingDelete = false },
        )
    }
}
