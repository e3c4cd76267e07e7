/*
 * Answers PhoneHelpService requests with fixed Swedish content after an 800 ms delay, with no
 * network call. The lowercased question and whether a follow-up is present choose the answer. The
 * checks run in a set order: the error keyword, then any follow-up, then the out-of-scope keyword,
 * then the steps keyword, and finally the default answer.
 */
package se.zenvalia.app.phonehelp

import kotlinx.coroutines.delay

class FakePhoneHelpService : PhoneHelpService {
    override suspend fun getHelp(request: PhoneHelpRequest): PhoneHelpAnswer {
        // Simulate the network/API delay.
        delay(800)

        // Lowercasing makes the keyword checks case-insensitive, so "TestFel" also triggers the
        // error branch.
        val question = request.question.lowercase()
        val testError = "testfel"
        val testOutOfScope = "testutanför"
        val testSteps = "teststeg"

        // This check runs before the follow-up branch, so the error keyword throws even on
        // follow-up requests.
        if (question.contains(testError)) {
            throw PhoneHelpException("Testfel från FakePhoneHelpService")
        }

        // Any follow-up returns here before the remaining keywords are checked, so "testutanför"
        // in a follow-up still gets this ShowMe reply.
        if (request.followUp != null) {
            return PhoneHelpAnswer(
                title = "Vi provar på ett annat sätt",
                steps = listOf(
                    "Öppna Inställningar.",
                    "Tryck på sökfältet högst upp och skriv Ljud.",
                ),
                nextAction = PhoneHelpNextAction.ShowMe,
                visualHelpText = "Ta en bild av det du ser på skärmen så hjälper jag dig hitta rätt.",
            )
        }

        if (question.contains(testOutOfScope)) {
            return PhoneHelpAnswer(
                title = "Det där är inte riktigt min grej",
                steps = listOf(
                    "Jag hjälper dig med teknik i vardagen – till exempel mobil, TV, dator, internet och appar.",
                ),
                inScope = false,
            )
        }

        // Returns a blank title, blank and empty steps, and six non-blank steps, which callers
        // must cope with.
        if (question.contains(testSteps)) {
            return PhoneHelpAnswer(
                title = "  ",
                steps = listOf(
                    "Första steget.",
                    "  ",
                    "Andra steget.",
                    "",
                    "Tredje steget.",
                    "Fjärde steget.",
                    "Femte steget.",
                    "Sjätte steget.",
                ),
            )
        }

        // howTo and systemActions line up with steps by index. The second step gets
        // SystemAction.Sound, and the third has an empty howTo list and no action.
        return PhoneHelpAnswer(
            title = "Prova detta",
            steps = listOf(
                "Tryck på volymknappen på sidan av mobilen.",
                "Kontrollera att ringsignalen inte står på ljudlös.",
                "Om det fortfarande inte fungerar, tryck på ”Jag behöver mer hjälp”.",
            ),
            howTo = listOf(
                listOf(
                    "Volymknappen är den långa knappen på mobilens kant.",
                    "Tryck på den övre delen några gånger.",
                ),
                listOf(
                    "Dra med fingret nedåt från skärmens överkant.",
                    "Titta efter en ikon med en högtalare eller en klocka.",
                    "Tryck på den tills det står Ljud.",
                ),
                listOf(),
            ),
            systemActions = listOf(null, SystemAction.Sound, null),
        )
    }
}
