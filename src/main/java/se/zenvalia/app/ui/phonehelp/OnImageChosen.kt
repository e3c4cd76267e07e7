/*
 * Wraps the view model's image callback as a function object that passes the chosen image, or
 * null, straight through.
 */
package se.zenvalia.app.ui.phonehelp

import se.zenvalia.app.phonehelp.PhoneHelpViewModel
import se.zenvalia.app.phonehelp.PreparedImage

internal class OnImageChosen(private val viewModel: PhoneHelpViewModel) : (PreparedImage?) -> Unit {
    override fun invoke(image: PreparedImage?) {
        viewModel.onImageChosen(image)
    }
}
