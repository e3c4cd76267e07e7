package se.zenvalia.app.ui.phonehelp

import se.zenvalia.app.phonehelp.PhoneHelpViewModel

/**
 * Passes each question text edit unchanged to the view model.
 */
internal class OnQuestionChange(private val viewModel: PhoneHelpViewModel) : (String) -> Unit {
    override fun invoke(text: String) {
        viewModel.onQuestionChange(text)
    }
}
