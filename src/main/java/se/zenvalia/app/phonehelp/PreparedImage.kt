package se.zenvalia.app.phonehelp

import android.graphics.Bitmap

/** An image for the tutor plus the preview shown to the user. */
class PreparedImage(
    /** Image sent to the backend. */
    val image: PhoneHelpImage,
    /** Bitmap shown as a preview in the UI. */
    val preview: Bitmap,
)
