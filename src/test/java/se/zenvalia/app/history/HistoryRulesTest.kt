package se.zenvalia.app.history

import android.graphics.Bitmap
import java.io.File
import java.nio.file.Files
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.zenvalia.app.phonehelp.AnswerOutcome
import se.zenvalia.app.phonehelp.AnswerSourceType
import se.zenvalia.app.phonehelp.CameraAction
import se.zenvalia.app.phonehelp.ContextType
import se.zenvalia.app.phonehelp.PhoneHelpAnswer
import se.zenvalia.app.phonehelp.PhoneHelpImage
import se.zenvalia.app.phonehelp.PhoneHelpNextAction
import se.zenvalia.app.phonehelp.PreparedImage
import se.zenvalia.app.phonehelp.SystemAction
import se.zenvalia.app.phonehelp.VisualTarget

@RunWith(RobolectricTestRunner::class)
class HistoryRulesTest {
    private val dir: File = Files.createTempDirectory("historik").toFile()
    private val answer = PhoneHelpAnswer("Svar", listOf("Steg."))
    private fun entry(id: String, timestamp: Long, favorite: Boolean = false) =
        HelpHistoryEntry(id, timestamp, "Fråga $id", answer, isFavorite = favorite)
    private fun image() = PreparedImage(
        PhoneHelpImage("image/jpeg", byteArrayOf(1), 20, 10),
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888),
    )

    @Test
    fun evictionSparesFavoritesAndAFavoriteSurvivesReSaving() = runBlocking {
        val history = FileHelpHistory(dir)
        history.save(entry("fav", 0, favorite = true), image())
        (1..FileHelpHistory.MAX_ENTRIES + 1).forEach { history.save(entry("e$it", it.toLong()), null) }
        val ids = history.entries.value!!.map { it.id }
        assertEquals(FileHelpHistory.MAX_ENTRIES + 1, ids.size)
        assertTrue("fav" in ids)
        assertFalse("e1" in ids)
        history.save(entry("fav", 100), image())
        assertTrue(history.entries.value!!.first { it.id == "fav" }.isFavorite)
        // A new instance over the same folder reads the same entries back.
        assertEquals(history.entries.value, FileHelpHistory(dir).also { it.setFavorite("none", true) }.entries.value)
    }

    @Test
    fun clearHistoryKeepsFavoritesAndTheirImages() = runBlocking {
        val history = FileHelpHistory(dir)
        history.save(entry("fav", 1, favorite = true), image())
        history.save(entry("plain", 2), image())
        history.clearHistory()
        assertEquals(listOf("fav"), history.entries.value!!.map { it.id })
        assertTrue(File(dir, "fav.jpg").isFile)
        assertFalse(File(dir, "plain.jpg").exists())
        assertNotNull(history.loadImage("fav"))
        history.deleteAll()
        assertEquals(emptyList<File>(), dir.listFiles()!!.toList())
    }

    @Test
    fun unreadableIndexOrEntriesAreSkipped() = runBlocking {
        val good = HelpHistoryJson.toJson(listOf(entry("ok", 5)))
        File(dir, "historik.json").writeText(good.replace("\"entries\":[", "\"entries\":[{\"id\":\"\"},{\"id\":\"x\",\"timestamp\":1,\"question\":\"q\",\"answer\":{\"steps\":[]}},"))
        assertEquals(listOf("ok"), FileHelpHistory(dir).also { it.delete("none") }.entries.value!!.map { it.id })
        File(dir, "historik.json").writeText("inte json")
        assertEquals(emptyList<HelpHistoryEntry>(), FileHelpHistory(dir).also { it.delete("none") }.entries.value)
    }

    @Test
    fun jsonKeepsEveryPartOfAnAnswer() {
        val full = HelpHistoryEntry(
            "id", 42, "Fråga",
            PhoneHelpAnswer(
                title = "T", steps = listOf("a", "b"), extraHint = "tips",
                nextAction = PhoneHelpNextAction.ShowMe, visualHelpText = "se här",
                visualTarget = VisualTarget(10, 990, "Här"), howTo = listOf(listOf("x", "y"), emptyList()),
                systemActions = listOf(null, SystemAction.Bluetooth), sourceType = AnswerSourceType.ThirdPartyManual,
                howToActions = listOf(listOf(null, CameraAction("Ta en bild nu")), emptyList()),
                outcome = AnswerOutcome.NoSolution,
            ),
            contextType = ContextType.Computer, followUp = "mer", hasImage = true, isFavorite = true,
        )
        assertEquals(listOf(full), HelpHistoryJson.parse(HelpHistoryJson.toJson(listOf(full))))
        assertEquals(emptyList<HelpHistoryEntry>(), HelpHistoryJson.parse("{\"version\":1}"))
    }

    @Test
    fun timeLabelsSayTodayYesterdayDateAndYear() {
        val zone = TimeZone.getTimeZone("Europe/Stockholm")
        val now = 1_767_265_200_000L // 1 jan 2026 12:00 in Stockholm
        assertEquals("Idag 09:05", HistoryTimeFormat.format(now - (2 * 60 + 55) * 60_000L, now, zone))
        assertEquals("Igår 23:30", HistoryTimeFormat.format(now - (12 * 60 + 30) * 60_000L, now, zone))
        assertEquals("30 dec 2025 12:00", HistoryTimeFormat.format(now - 2 * 86_400_000L, now, zone))
        assertEquals("12 sep 16:04", HistoryTimeFormat.format(1_789_221_840_000L, 1_795_000_000_000L, zone))
    }
}
