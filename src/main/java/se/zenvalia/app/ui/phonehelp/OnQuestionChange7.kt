package se.zenvalia.app.ui.phonehelp

import se.zenvalia.app.phonehelp.PhoneHelpViewModel

/**
 * Passes each question text edit unchanged to the view model.
 */
internal class OnQuestionChange7(private val viewModel: PhoneHelpViewModel) : (String) -> Unit {
    override fun invoke(p0: String) {
        viewModel.onQuestionChange(p0)
    }
}
