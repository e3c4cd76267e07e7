/*
 * Models every state of a phone-help query as a sealed type, so an exhaustive `when` must handle
 * idle, loading, an answer, a general error and both rate-limit outcomes.
 */
package se.zenvalia.app.phonehelp

sealed interface PhoneHelpResult {
    data object Idle : PhoneHelpResult
    data object Loading : PhoneHelpResult
    /**
     * Carries the asked question, any follow-up and the prepared image alongside the answer.
     */
    data class Success(
        val question: String,
        val answer: PhoneHelpAnswer,
        val followUp: String? = null,
        val image: PreparedImage? = null,
    ) : PhoneHelpResult
    data object Error : PhoneHelpResult

    /** Daglig gräns nådd. */
    data object DailyLimitReached : PhoneHelpResult

    /** För snabbt efter föregående fråga. */
    data object TooFast : PhoneHelpResult
}
