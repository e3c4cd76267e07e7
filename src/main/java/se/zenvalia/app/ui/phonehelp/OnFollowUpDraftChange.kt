package se.zenvalia.app.ui.phonehelp

import se.zenvalia.app.phonehelp.PhoneHelpViewModel

/**
 * Passes each follow-up draft edit unchanged to the view model.
 */
internal class OnFollowUpDraftChange(private val viewModel: PhoneHelpViewModel) : (String) -> Unit {
    override fun invoke(draft: String) {
        viewModel.onFollowUpDraftChange(draft)
    }
}
