/*
 * Shows saved help entries as a list of cards, in two forms: the full history and the favourites
 * only. Both public screens feed one private list composable and differ in their strings, their
 * filtering, whether the clear link appears and whether cards carry a favourite tag.
 * HelpListScreen picks a loading, empty or filled state inside PhoneHelpScaffold and draws one
 * HistoryCard per entry. Clearing takes two taps, and the flag that opens the confirm dialog is
 * held in saveable state so it survives configuration changes. Each card with an image loads its
 * own thumbnail through the caller's suspend loader, keyed by entry id.
 */
package se.zenvalia.app.ui.history

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import se.zenvalia.app.R
import se.zenvalia.app.history.HelpHistoryEntry
import se.zenvalia.app.history.HistoryTimeFormat
import se.zenvalia.app.phonehelp.PhoneHelpAnswer
import se.zenvalia.app.ui.phonehelp.PhoneHelpScaffold
import se.zenvalia.app.ui.phonehelp.PhoneHelpSpec
import se.zenvalia.app.ui.theme.ZenvaliaTheme
import se.zenvalia.app.ui.theme.AppBackground
import se.zenvalia.app.ui.theme.Ink
import se.zenvalia.app.ui.theme.InkSecondary
import se.zenvalia.app.ui.theme.SoftShadow

/**
 * The shadow and the Surface both use this shape, so the shadow's outline follows the card's
 * rounded corners.
 */
private val CardShape = RoundedCornerShape(24.dp)
private val ThumbnailSize = 64.dp
private val FavoriteRed = Color(0xFFC62839)

/**
 * A null list means the entries are still loading and is passed through unchanged. markFavorites
 * is true so that favourite entries stand out among the rest of the history.
 */
@Composable
fun HistoryScreen(
    entries: List<HelpHistoryEntry>?,
    onOpen: (HelpHistoryEntry) -> Unit,
    loadThumbnail: suspend (id: String, sizePx: Int) -> Bitmap?,
    contentPadding: PaddingValues = PaddingValues(),
    onClearAll: () -> Unit = {},
) = HelpListScreen(
    title = stringResource(R.string.nav_history),
    subtitle = stringResource(R.string.history_subtitle),
    emptyTitle = stringResource(R.string.history_empty),
    emptyHint = stringResource(R.string.history_empty_hint),
    entries = entries,
    onOpen = onOpen,
    loadThumbnail = loadThumbnail,
    contentPadding = contentPadding,
    // Clearing is only offered when there is something to erase.
    onClearAll = onClearAll.takeIf { !entries.isNullOrEmpty() },
    markFavorites = true,
)

/**
 * The safe call keeps a null list as null, so loading still shows nothing rather than the empty
 * state. The filter runs again on each recomposition. Every card shown here is a favourite, so the
 * tag would be redundant and markFavorites is false. A null onClearAll removes both the link and
 * the dialog.
 */
@Composable
fun FavoritesScreen(
    entries: List<HelpHistoryEntry>?,
    onOpen: (HelpHistoryEntry) -> Unit,
    loadThumbnail: suspend (id: String, sizePx: Int) -> Bitmap?,
    contentPadding: PaddingValues = PaddingValues(),
) = HelpListScreen(
    title = stringResource(R.string.nav_favorites),
    subtitle = stringResource(R.string.favorites_subtitle),
    emptyTitle = stringResource(R.string.favorites_empty),
    emptyHint = stringResource(R.string.favorites_empty_hint),
    entries = entries?.filter { it.isFavorite },
    onOpen = onOpen,
    loadThumbnail = loadThumbnail,
    contentPadding = contentPadding,
    onClearAll = null,
    markFavorites = false,
)

@Composable
private fun HelpListScreen(
    title: String,
    subtitle: String,
    emptyTitle: String,
    emptyHint: String,
    entries: List<HelpHistoryEntry>?,
    onOpen: (HelpHistoryEntry) -> Unit,
    loadThumbnail: suspend (id: String, sizePx: Int) -> Bitmap?,
    contentPadding: PaddingValues,
    /** Non-null shows the destructive "clear history" link; null hides it (favorites). */
    onClearAll: (() -> Unit)?,
    markFavorites: Boolean,
) {
    // Two-tap: the link arms a confirmation before clearing the saved history.
    var showClearConfirm by rememberSaveable { mutableStateOf(false) }

    // The bottom padding adds 24dp to the caller's bottom inset; an 80dp navigation bar inset
    // gives 104dp.
    PhoneHelpScaffold(
        title,
        null,
        subtitle = subtitle,
        bottomPadding = contentPadding.calculateBottomPadding() + 24.dp,
    ) {
        // The null branch must come first: it lets the compiler smart-cast entries to a non-null
        // list for isEmpty and forEach.
        when {
            entries == null -> Unit // loading: show nothing rather than flash the empty state
            entries.isEmpty() -> EmptyList(emptyTitle, emptyHint)
            else -> Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The current time is read once per composition, so every label in one pass uses
                // the same reference time. Because this is not observable state, labels change
                // only when this block recomposes.
                val now = System.currentTimeMillis()
                // Every entry is composed at once inside a plain Column, not lazily, so the cost
                // grows with the list's length.
                entries.forEach { entry ->
                    HistoryCard(
                        entry = entry,
                        whenLabel = HistoryTimeFormat.format(entry.timestamp, now),
                        showFavorite = markFavorites && entry.isFavorite,
                        onClick = { onOpen(entry) },
                        loadThumbnail = loadThumbnail,
                    )
                }

                // The link sits in the filled branch, so it never appears for a loading or empty
                // list, even when onClearAll is non-null.
                if (onClearAll != null) {
                    // Centred below the entries it can erase.
                    TextButton(
                        onClick = { showClearConfirm = true },
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(top = 12.dp)
                            .heightIn(min = PhoneHelpSpec.MinimumTapTarget),
                    ) { Text(stringResource(R.string.history_clear_all)) }
                }
            }
        }
    }

    // The null check smart-casts onClearAll for the call and keeps the dialog hidden on any screen
    // that offers no clearing. The dialog is placed outside the scaffold content, so it does not
    // depend on which list state is showing.
    if (showClearConfirm && onClearAll != null) {
        // Confirming resets the flag before calling onClearAll, so the dialog closes whatever the
        // callback does next.
        ConfirmDialog(
            message = stringResource(R.string.history_clear_confirm),
            confirmText = stringResource(R.string.history_clear_confirm_button),
            dismissText = stringResource(R.string.history_cancel),
            onConfirm = { showClearConfirm = false; onClearAll() },
            onDismiss = { showClearConfirm = false },
        )
    }
}

@Composable
private fun EmptyList(title: String, hint: String) {
    // The fixed vertical padding pushes the centred message away from the subtitle and keeps it
    // inside the scaffold's width.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            title, color = Ink,
            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 24.sp, lineHeight = 31.sp),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.size(12.dp))
        Text(
            hint, color = InkSecondary,
            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 20.sp, lineHeight = 27.sp),
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun HistoryCard(
    entry: HelpHistoryEntry,
    whenLabel: String,
    showFavorite: Boolean,
    onClick: () -> Unit,
    loadThumbnail: suspend (id: String, sizePx: Int) -> Bitmap?,
) {
    // Passing onClick to Surface makes the whole card one tap target, not just its text.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = 6.dp,
                shape = CardShape,
                ambientColor = SoftShadow.copy(alpha = 0.15f),
                spotColor = SoftShadow.copy(alpha = 0.2f),
            ),
        shape = CardShape,
        color = Color.White,
        contentColor = Ink,
    ) {
        // The minimum height keeps cards with one-line questions as tall as those with a
        // thumbnail.
        Row(
            modifier = Modifier
                .heightIn(min = 88.dp)
                .padding(horizontal = 20.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text all the width left after the thumbnail. Questions are cut
            // after three lines with an ellipsis.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    entry.question,
                    style = MaterialTheme.typography.bodyLarge.copy(fontSize = 21.sp, lineHeight = 28.sp),
                    fontWeight = FontWeight.Bold,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.size(4.dp))
                Row(verticalAlignment = Alignment.Top) {
                    Text(
                        text = whenLabel,
                        style = MaterialTheme.typography.bodyLarge.copy(fontSize = 18.sp),
                        color = InkSecondary,
                    )
                    // The red bold label appears beside the time only on the history screen, and
                    // only for favourite entries.
                    if (showFavorite) {
                        Spacer(Modifier.width(12.dp))
                        Text(
                            text = stringResource(R.string.favorite_label),
                            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 18.sp),
                            fontWeight = FontWeight.Bold,
                            color = FavoriteRed,
                        )
                    }
                }
            }
            // Entries without an image skip both the spacer and the thumbnail, so their text spans
            // the card's full inner width.
            if (entry.hasImage) {
                Spacer(Modifier.width(14.dp))
                Thumbnail(entry.id, loadThumbnail)
            }
        }
    }
}

@Composable
private fun Thumbnail(
    id: String,
    loadThumbnail: suspend (id: String, sizePx: Int) -> Bitmap?,
) {
    val density = LocalDensity.current
    // The loader is given the thumbnail's size in pixels, not dp. For example, 64dp at a density
    // of 2.625 becomes 168px.
    val sizePx = with(density) { ThumbnailSize.roundToPx() }

    val thumbnailModifier = Modifier
        .size(ThumbnailSize)
        .clip(RoundedCornerShape(12.dp))
        .background(AppBackground)

    // The state starts as null and reloads only when id changes. The key list holds id alone, so a
    // different sizePx does not start a new load.
    val bitmap by produceState<Bitmap?>(null, id) { value = loadThumbnail(id, sizePx) }
    // The delegated property cannot be smart-cast, so it is copied into a local val before the
    // null check.
    val loaded = bitmap
    val description = stringResource(R.string.history_image_description)
    // A blank placeholder of the same size keeps the layout stable while loading.
    if (loaded == null) Spacer(thumbnailModifier) else Image(
        loaded.asImageBitmap(),
        contentDescription = description,
        modifier = thumbnailModifier,
        contentScale = ContentScale.Crop,
    )
}

/**
 * Both sample entries use a fixed timestamp, so their labels depend on the current time in the
 * same way as real entries. The first entry shows a favourite tag and an empty thumbnail slot,
 * because the loader returns null.
 */
@Preview(name = "History", widthDp = 412)
@Composable private fun HistoryScreenPreview() = ZenvaliaTheme {
    HistoryScreen(
        entries = listOf(
            HelpHistoryEntry(id = "a", timestamp = 1_000, question = "Hur anropar jag nödnumret?", answer = PreviewAnswer, hasImage = true, isFavorite = true),
            HelpHistoryEntry(id = "b", timestamp = 1_000, question = "Hur startar jag telefonen?", answer = PreviewAnswer, hasImage = false),
        ),
        onOpen = {},
        loadThumbnail = { _, _ -> null },
        onClearAll = {},
    )
}

/** The smallest answer the preview entries need. */
private val PreviewAnswer = PhoneHelpAnswer(title = "Prova detta", steps = listOf("Håll in strömknappen."))

/**
 * An empty list shows the empty message. It also leaves no entries to erase, so onClearAll becomes
 * null and no clear link appears.
 */
@Preview(name = "Empty", widthDp = 412)
@Composable private fun EmptyHistoryPreview() = ZenvaliaTheme {
    HistoryScreen(entries = emptyList(), onOpen = {}, loadThumbnail = { _, _ -> null })
}
