/*
 * Defines the storage contract for saved help sessions: an observable list of entries, writes that
 * save an entry with an optional prepared image, set the favorite flag or remove entries, and
 * reads that fetch the stored image or a thumbnail of a given pixel size by entry id. `None`
 * satisfies the contract without storing anything.
 */
package se.zenvalia.app.history

import android.graphics.Bitmap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import se.zenvalia.app.phonehelp.PreparedImage

interface HelpHistory {
    /** Null until the saved history has been read. */
    val entries: StateFlow<List<HelpHistoryEntry>?>

    suspend fun save(entry: HelpHistoryEntry, image: PreparedImage?)

    suspend fun setFavorite(id: String, favorite: Boolean)

    /** Deletes a single entry. */
    suspend fun delete(id: String)

    /** Empties the history. */
    suspend fun clearHistory()

    suspend fun deleteAll()

    suspend fun loadImage(id: String): PreparedImage?

    suspend fun loadThumbnail(id: String, sizePx: Int): Bitmap?

    /** No-op implementation. */
    object None : HelpHistory {
        // Starts as an empty list rather than null, so collectors see a loaded, empty history
        // straight away.
        private val flow = MutableStateFlow<List<HelpHistoryEntry>>(emptyList()).asStateFlow()

        override val entries: StateFlow<List<HelpHistoryEntry>?> = flow

        override suspend fun save(entry: HelpHistoryEntry, image: PreparedImage?) = Unit

        override suspend fun setFavorite(id: String, favorite: Boolean) = Unit

        override suspend fun delete(id: String) = Unit

        override suspend fun clearHistory() = Unit

        override suspend fun deleteAll() = Unit

        // No entry is ever stored here, so every image lookup misses.
        override suspend fun loadImage(id: String): PreparedImage? = null

        override suspend fun loadThumbnail(id: String, sizePx: Int): Bitmap? = null
    }
}
