/*
 * Wraps encoded image bytes with dimensions; toString prints the byte count, not the bytes.
 */
package se.zenvalia.app.phonehelp

class PhoneHelpImage(
    val mimeType: String,
    val bytes: ByteArray,
    val width: Int,
    val height: Int,
) {
    override fun toString(): String =
        "PhoneHelpImage($mimeType, ${width}x$height, ${bytes.size} byte)"
}
