package se.zenvalia.app.phonehelp

// Send one of the five supported follow-up types to the backend.
enum class FollowUpType(val apiValue: String) {
    /**
     * The backend receives apiValue, so keep these strings stable.
     */
    NotFound("not_found"),
    NotWorking("not_working"),
    SomethingElse("something_else"),
    PreviousAnswerWrong("previous_answer_wrong"),
    FreeText("free_text");
}
