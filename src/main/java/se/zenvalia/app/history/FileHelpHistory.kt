/*
 * Stores help-history entries as a JSON index plus one JPEG per entry in a directory, and
 * publishes the list as a StateFlow. The flow holds null until the index has first been read.
 * Every write method runs on the IO dispatcher under one mutex and reads the cached list through
 * loaded(). It then writes the index to disk before publishing the new list through update().
 * Image and index files are written to a temp file that is then renamed, so an exception while
 * encoding leaves the previous file in place. Image reads take no lock, and get(context) hands out
 * one shared instance per process.
 */
package se.zenvalia.app.history

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import se.zenvalia.app.phonehelp.PhoneHelpImage
import se.zenvalia.app.phonehelp.PreparedImage
import kotlin.math.roundToInt

/** Filbaserad historik: JPEG som `<id>.jpg` och indexet i `historik.json`. */
class FileHelpHistory(
    private val dir: File,
    private val encodeImage: (PreparedImage, OutputStream) -> Unit = ::encodeJpeg,
) : HelpHistory {

    private val index = File(dir, INDEX_NAME)
    private val mutex = Mutex()
    /**
     * Once this is non-null, loaded() treats it as the cache and never reads the index file again.
     */
    private val _entries = MutableStateFlow<List<HelpHistoryEntry>?>(null)
    override val entries: StateFlow<List<HelpHistoryEntry>?> = _entries.asStateFlow() // null = fortfarande laddar

    init {
        // Läs indexet direkt vid skapande.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            // This load competes for the mutex with early calls such as save(). Whichever runs
            // first fills the cache, and the other reuses it.
            mutex.withLock { loaded() }
        }
    }

    override suspend fun save(entry: HelpHistoryEntry, image: PreparedImage?): Unit = withContext(Dispatchers.IO) {
        mutex.withLock {
            dir.mkdirs()
            val file = imageFile(entry.id)
            // Bilden skrivs atomiskt.
            if (image != null) writeAtomically(file) { encodeImage(image, it) } else file.delete()

            val current = loaded()
            val existing = current.firstOrNull { it.id == entry.id }
            // En befintlig favoritmarkering bevaras.
            val favorite = entry.isFavorite || (existing?.isFavorite ?: false)
            val saved = entry.copy(hasImage = image != null, isFavorite = favorite)
            val updated = (listOf(saved) + current.filterNot { it.id == saved.id })
                .sortedByDescending { it.timestamp }
            // Favoriter undantas från maxgränsen.
            val evicted = updated.filterNot { it.isFavorite }.drop(MAX_ENTRIES)
            val evictedIds = evicted.map { it.id }.toSet()
            evictedIds.forEach { imageFile(it).delete() }
            val finalList = updated.filterNot { it.id in evictedIds }
            update(finalList)
        }
    }

    override suspend fun setFavorite(id: String, favorite: Boolean): Unit = withContext(Dispatchers.IO) {
        mutex.withLock {
            val current = loaded()
            // An unknown id, or a flag that already has the requested value, causes no disk write
            // and no new list.
            if (current.any { it.id == id && it.isFavorite != favorite }) {
                update(
                    current.map {
                        if (it.id == id) it.copy(isFavorite = favorite) else it
                    }
                )
            }
        }
    }

    override suspend fun delete(id: String): Unit = withContext(Dispatchers.IO) {
        mutex.withLock {
            update(loaded().filterNot { it.id == id })
            imageFile(id).delete()
        }
    }

    override suspend fun clearHistory(): Unit = withContext(Dispatchers.IO) {
        mutex.withLock {
            // Favoriterna och deras bilder behålls, allt annat i mappen raderas.
            val favorites = loaded().filter { it.isFavorite }
            if (favorites.isEmpty()) {
                // With no favorites, the index is deleted too, so the history reads as empty from
                // a missing file.
                dir.listFiles()?.forEach { it.delete() }
                _entries.value = emptyList()
            } else {
                update(favorites)
                // Everything else in the directory is deleted, including leftover .tmp files.
                val keep = favorites.map { imageFile(it.id).name }.toSet() + index.name
                dir.listFiles()?.filterNot { it.name in keep }?.forEach { it.delete() }
            }
        }
    }

    override suspend fun deleteAll(): Unit = withContext(Dispatchers.IO) {
        mutex.withLock {
            // Unlike clearHistory, this removes favorites as well.
            dir.listFiles()?.forEach { it.delete() }
            _entries.value = emptyList()
        }
    }

    /** Index först, sen cachen. */
    private fun update(entries: List<HelpHistoryEntry>) {
        // The index is written first, so if that write throws, the published list still matches
        // what is on disk.
        writeIndex(entries)
        _entries.value = entries
    }

    override suspend fun loadImage(id: String): PreparedImage? = withContext(Dispatchers.IO) {
        val file = imageFile(id)
        if (!file.isFile) return@withContext null
        val bytes = file.readBytes()
        // The stored bytes are returned unchanged as JPEG. The method returns null when the file
        // is missing or cannot be decoded.
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return@withContext null
        PreparedImage(
            image = PhoneHelpImage(mimeType = "image/jpeg", bytes = bytes, width = bitmap.width, height = bitmap.height),
            preview = bitmap,
        )
    }

    override suspend fun loadThumbnail(id: String, sizePx: Int): Bitmap? = withContext(Dispatchers.IO) {
        val file = imageFile(id)
        if (!file.isFile) return@withContext null
        // Två pass: först bara måtten ur fotots header, sen avkodningen med inSampleSize
        // som största tvåpotens där kortsidan fortfarande är minst sizePx.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        var sample = 1
        // For a 4000x3000 photo and sizePx 400: 3000/2 ≥ 400 gives 2, 3000/4 ≥ 400 gives 4, and
        // 3000/8 = 375 stops the loop. The photo decodes at 1000x750. Unreadable headers leave
        // negative bounds, so sample stays 1.
        while (minOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= sizePx) sample *= 2
        val options = BitmapFactory.Options().apply {
            inSampleSize = sample
        }
        BitmapFactory.decodeFile(file.path, options)
    }

    private fun loaded(): List<HelpHistoryEntry> =
        _entries.value ?: try {
            // A missing index means empty history. A parse error is logged and also cached as
            // empty, so the next write replaces the bad index.
            if (index.isFile) HelpHistoryJson.parse(index.readText()) else emptyList()
        } catch (e: Exception) {
            Log.w(TAG, "Kunde inte läsa historiken: ${e.javaClass.simpleName}")
            emptyList()
        }.also { _entries.value = it }

    private fun writeIndex(entries: List<HelpHistoryEntry>) {
        dir.mkdirs()
        writeAtomically(index) { it.write(HelpHistoryJson.toJson(entries).encodeToByteArray()) }
    }

    private fun writeAtomically(target: File, write: (OutputStream) -> Unit) {
        // The temp file sits next to the target, so the rename stays within one directory.
        val temp = File(target.parentFile, target.name + ".tmp")
        try {
            FileOutputStream(temp).use(write)
            if (!temp.renameTo(target)) {
                // If the plain rename fails, the old target is deleted and the rename is retried.
                // An IOException is thrown only when that retry fails too.
                if (!(target.delete() && temp.renameTo(target))) throw IOException("Kunde inte spara ${target.name}")
            }
        } finally {
            // After a successful rename the temp file no longer exists, so this only cleans up
            // after a failure.
            temp.delete()
        }
    }

    /**
     * The id is used directly as the file name.
     */
    private fun imageFile(id: String) = File(dir, "$id.jpg")

    companion object {
        const val DIR_NAME = "historik"
        const val MAX_ENTRIES = 50
        private const val INDEX_NAME = "historik.json"
        private const val TAG = "HelpHistory"

        // Max sida för det sparade fotot.
        private const val MAX_IMAGE_SIDE_PX = 1080
        private const val IMAGE_QUALITY = 80

        @Volatile
        private var instance: FileHelpHistory? = null

        /** Processgemensam instans. */
        fun get(context: Context): FileHelpHistory =
            instance ?: synchronized(this) {
                // Using the application context means no activity is held. All callers share this
                // one mutex and cache.
                instance ?: FileHelpHistory(File(context.applicationContext.filesDir, DIR_NAME)).also { instance = it }
            }

        private fun encodeJpeg(image: PreparedImage, out: OutputStream) {
            // Skala ned så att längsta sidan blir högst MAX_IMAGE_SIDE_PX.
            val source = image.preview
            val scale =
                minOf(1f, MAX_IMAGE_SIDE_PX.toFloat() / maxOf(source.width, source.height))
            val bitmap = if (scale < 1f) {
                Bitmap.createScaledBitmap(source, (source.width * scale).roundToInt(), (source.height * scale).roundToInt(), true)
            } else {
                source
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, out)
        }
    }
}
