/*
 * Tests PhoneHelpViewModel on its own. It uses an in-test PhoneHelpService that records every
 * request and answers through the replaceable reply function, and a history that only records
 * saved entries. The main dispatcher is swapped for UnconfinedTestDispatcher before each test, so
 * work the view model starts runs at once and results can be asserted right after each call.
 */
package se.zenvalia.app.phonehelp

import android.graphics.Bitmap
import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.zenvalia.app.history.HelpHistory
import se.zenvalia.app.history.HelpHistoryEntry

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class PhoneHelpViewModelTest {
    private val requests = mutableListOf<PhoneHelpRequest>()
    /**
     * Replaced inside a test to change the answer or to throw, and each call reads the current
     * value.
     */
    private var reply: (PhoneHelpRequest) -> PhoneHelpAnswer = { PhoneHelpAnswer("Svar", listOf("Gör så här.")) }
    private val service = object : PhoneHelpService {
        override suspend fun getHelp(request: PhoneHelpRequest): PhoneHelpAnswer {
            requests += request
            return reply(request)
        }
    }
    private val saved = mutableListOf<HelpHistoryEntry>()
    /**
     * Every HelpHistory member not overridden here is delegated to HelpHistory.None.
     */
    private val history = object : HelpHistory by HelpHistory.None {
        override val entries = MutableStateFlow<List<HelpHistoryEntry>>(emptyList())
        override suspend fun save(entry: HelpHistoryEntry, image: PreparedImage?) {
            saved += entry
        }
    }
    private val viewModel by lazy { PhoneHelpViewModel(SavedStateHandle(), service, history) }

    @Before
    fun mainDispatcher() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun resetDispatcher() = Dispatchers.resetMain()

    /**
     * A 4 by 3 image: the bytes that are sent and a bitmap of the same size.
     */
    private fun image() = PreparedImage(
        PhoneHelpImage("image/jpeg", byteArrayOf(1, 2, 3), 4, 3),
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888),
    )

    @Test
    fun blankAndRepeatedQuestionsAreNotSent() {
        viewModel.onQuestionChange("   ")
        // A blank question sends nothing.
        viewModel.requestHelp()
        assertEquals(0, requests.size)
        viewModel.onQuestionChange("Hur ringer jag?")
        viewModel.requestHelp()
        // Asking the same question again after it was answered sends nothing more.
        viewModel.requestHelp()
        assertEquals(1, requests.size)
        assertTrue(viewModel.result is PhoneHelpResult.Success)
    }

    @Test
    fun followUpKeepsTheCaseImageAndTheCase() {
        viewModel.onQuestionChange("Vad är det här?")
        viewModel.onImageChosen(image())
        // The image request is the first one recorded, and the follow-up below is the last.
        viewModel.requestImageHelp()
        viewModel.requestFollowUp("Det hjälpte inte", FollowUpType.NotWorking)
        val followUp = requests.last()
        // assertSame: the follow-up reuses the very same image object and marks it as reused.
        assertSame(requests.first().image, followUp.image)
        assertTrue(followUp.imageReused)
        assertEquals("Svar", followUp.previousAnswer?.title)
        assertEquals(2, saved.size)
        // Both answers are saved under one id, so the follow-up updates the case, and the second
        // save still records the image.
        assertEquals(saved[0].id, saved[1].id)
        assertTrue(saved[1].hasImage)
    }

    @Test
    fun retryResendsTheFailedRequestAndLimitsMapToTheirScreens() {
        reply = { throw PhoneHelpException("nere") }
        viewModel.onQuestionChange("Hur ringer jag?")
        viewModel.requestHelp()
        // Both the question and the follow-up fail, and requests[1] is the failed follow-up.
        viewModel.requestFollowUp("Ingen signal")
        assertEquals(PhoneHelpResult.Error, viewModel.result)
        reply = { throw PhoneHelpException("för tätt", PhoneHelpLimit.TooFast) }
        viewModel.retry()
        // retry resends the last failed request unchanged, and the TooFast limit gets its own
        // result.
        assertEquals(requests[1], requests[2])
        assertEquals(PhoneHelpResult.TooFast, viewModel.result)
        reply = { throw PhoneHelpException("slut", PhoneHelpLimit.DailyLimit) }
        viewModel.retry()
        assertEquals(PhoneHelpResult.DailyLimitReached, viewModel.result)
    }

    @Test
    fun outOfScopeAnswersAreShownButNotSaved() {
        reply = { PhoneHelpAnswer("Inte teknik", listOf("Jag hjälper med teknik."), inScope = false) }
        viewModel.onQuestionChange("Vad blir det för väder?")
        viewModel.requestHelp()
        assertEquals(false, (viewModel.result as PhoneHelpResult.Success).answer.inScope)
        // An out-of-scope answer is shown but never reaches save.
        assertEquals(0, saved.size)
    }
}
