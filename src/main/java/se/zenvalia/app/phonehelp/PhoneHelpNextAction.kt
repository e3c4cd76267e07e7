package se.zenvalia.app.phonehelp

/** Vilken följdknapp ett svar erbjuder: ingen, [ShowMe] eller [WriteProductName]. */
enum class PhoneHelpNextAction {
    /**
     * Also the result for a missing, null or unrecognised nextAction.
     */
    None,
    ShowMe,
    WriteProductName,
}
