package se.zenvalia.app.phonehelp

import se.zenvalia.app.device.DeviceInfo

/**
 * Device fields are plain strings, so a request can describe a phone other than the one running
 * the app; forThisPhone fills them from DeviceInfo.
 */
data class PhoneHelpRequest(
    val question: String,
    val manufacturer: String,
    val model: String,
    val androidVersion: String,
    val previousAnswer: PhoneHelpAnswer? = null,
    val followUp: String? = null,
    val image: PhoneHelpImage? = null,
    val contextType: ContextType = ContextType.Other,
    val followUpType: FollowUpType? = null,
    /**
     * True when the image is carried over from a previous request rather than newly picked.
     * [forThisPhone] only keeps it true when an image is actually attached.
     */
    val imageReused: Boolean = false,
    val caseContext: CaseContext? = null,
) {
    /**
     * imageReused is forced to false when image is null, so a request never claims a carried-over
     * image it does not actually carry.
     */
    companion object {
        /**
         * Builds a request for the phone the app is currently running on, unless another
         * [device] is passed in.
         */
        fun forThisPhone(
            question: String,
            previousAnswer: PhoneHelpAnswer? = null,
            followUp: String? = null,
            image: PhoneHelpImage? = null,
            contextType: ContextType = ContextType.Other,
            followUpType: FollowUpType? = null,
            imageReused: Boolean = false,
            caseContext: CaseContext? = null,
            device: DeviceInfo = DeviceInfo.current,
        ) = PhoneHelpRequest(
            question = question,
            manufacturer = device.manufacturer,
            model = device.model,
            androidVersion = device.androidVersion,
            previousAnswer = previousAnswer,
            followUp = followUp,
            image = image,
            contextType = contextType,
            followUpType = followUpType,
            imageReused = imageReused && image != null,
            caseContext = caseContext,
        )
    }
}
