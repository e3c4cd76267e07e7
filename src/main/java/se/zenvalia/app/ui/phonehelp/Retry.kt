/*
 * Function object that passes each call on to PhoneHelpViewModel.retry.
 */
package se.zenvalia.app.ui.phonehelp

import se.zenvalia.app.phonehelp.PhoneHelpViewModel

internal class Retry(private val viewModel: PhoneHelpViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.retry()
    }
}
