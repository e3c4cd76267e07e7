package se.zenvalia.app.ui.phonehelp

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import se.zenvalia.app.R
import se.zenvalia.app.phonehelp.ContextType

/**
 * A broad category the caller picks when they don't know which screen they're on. Each topic has a
 * label, an icon and the [ContextType] it maps to.
 */
enum class PhoneHelpTopic(
    @StringRes val labelRes: Int,
    @DrawableRes val iconRes: Int,
    val contextType: ContextType,
) {
    /** General phone problems. */
    Phone(
        labelRes = R.string.phone_help_topic_phone,
        iconRes = R.drawable.ic_topic_phone,
        contextType = ContextType.Phone,
    ),

    /** TV problems. Has its own context type. */
    Tv(
        labelRes = R.string.phone_help_topic_tv,
        iconRes = R.drawable.ic_topic_tv,
        contextType = ContextType.Tv,
    ),

    /** Wi-Fi / internet problems. Maps to the generic [ContextType.Other]. */
    Wifi(
        labelRes = R.string.phone_help_topic_wifi,
        iconRes = R.drawable.ic_topic_wifi,
        contextType = ContextType.Other,
    ),

    /** Computer problems. */
    Computer(
        labelRes = R.string.phone_help_topic_computer,
        iconRes = R.drawable.ic_topic_computer,
        contextType = ContextType.Computer,
    ),
}
