package se.zenvalia.app.device

import android.os.Build

/**
 * Device name/identification from [Build].
 */
data class DeviceInfo(
    val manufacturer: String,
    val model: String,
    val androidVersion: String,
    val sdkLevel: Int,
) {
    /**
     * Friendly device name. For example "Samsung Galaxy A52s".
     * If the model already contains the manufacturer's name, just use that
     * (avoids "Samsung Samsung SM-...").
     */
    fun phoneName(): String =
        if (model.startsWith(manufacturer, ignoreCase = true)) model
        else "$manufacturer $model".trim()

    /**
     * Suitable text to show as "device info" -- manufacturer, model,
     * Android version and API level, all easily readable.
     */
    fun summary(): String =
        "${phoneName()}, Android $androidVersion (API $sdkLevel)"

    companion object {
        // The running device, read once on first use.
        val current: DeviceInfo by lazy {
            // Only the first character is title-cased, so "samsung" becomes "Samsung". A missing
            // manufacturer becomes "", which makes phoneName return the model alone, since every
            // string starts with "".
            val manufacturer = Build.MANUFACTURER.orEmpty()
                .replaceFirstChar { it.titlecase() }
            // Build fields are read only once per process because of the lazy delegate.
            DeviceInfo(
                manufacturer = manufacturer,
                model = Build.MODEL.orEmpty(),
                androidVersion = Build.VERSION.RELEASE.orEmpty(),
                sdkLevel = Build.VERSION.SDK_INT,
            )
        }
    }
}
