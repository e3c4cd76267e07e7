package se.zenvalia.app.phonehelp

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.util.Log
import java.io.ByteArrayOutputStream
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Gör telefonbilden redo att skickas: nedskalad och komprimerad till JPEG.
 */
object ImagePreparer {
    private const val TAG = "ImagePreparer"

    /** Längsta sida i pixlar. */
    const val MAX_SIDE_PX = 1600

    /** Målstorlek i byte för den komprimerade bilden. */
    const val TARGET_BYTES = 600 * 1024

    /**
     * Tried from highest to lowest, so the last value is the fallback when nothing fits.
     */
    private val QUALITIES = intArrayOf(85, 78, 70, 62)

    suspend fun prepare(resolver: ContentResolver, uri: Uri): PreparedImage =
        withContext(Dispatchers.Default) {
            val bitmap = decodeScaled(resolver, uri)
            val (bytes, quality) = compress(bitmap)
            Log.d(TAG, "Bild förberedd: ${bitmap.width}x${bitmap.height} px, JPEG kvalitet $quality, ${bytes.size / 1024} kB")
            PreparedImage(PhoneHelpImage("image/jpeg", bytes, bitmap.width, bitmap.height), bitmap)
        }

    /**
     * Läser bilden nedskalad så att längsta sidan blir högst [MAX_SIDE_PX].
     */
    private fun decodeScaled(resolver: ContentResolver, uri: Uri): Bitmap {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return ImageDecoder.decodeBitmap(ImageDecoder.createSource(resolver, uri)) { decoder, info, _ ->
                decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
                val factor = scaleFor(info.size.width, info.size.height)
                // A factor of 1 or more means the image is already small enough, so it is never
                // upscaled. For example, 4000x3000 gives 0.4 and a target of 1600x1200.
                if (factor < 1f) {
                    decoder.setTargetSize((info.size.width * factor).roundToInt(), (info.size.height * factor).roundToInt())
                }
            }
        }
        return decodeScaledLegacy(resolver, uri)
    }

    /**
     * Reserv före API 28, som saknar ImageDecoder. Skalar grovt via inSampleSize och
     * sedan fint med en matris, och roterar efter EXIF-orienteringen.
     */
    private fun decodeScaledLegacy(resolver: ContentResolver, uri: Uri): Bitmap {
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, opts) }
        var sampleSize = 1
        // Halves only while the result stays at least MAX_SIDE_PX, leaving the exact step to the
        // matrix. For example, 4000 px gives sampleSize 2 and 2000 px decoded.
        while (maxOf(opts.outWidth, opts.outHeight) / (sampleSize * 2) >= MAX_SIDE_PX) sampleSize *= 2

        var bitmap = resolver.openInputStream(uri).use { stream ->
            BitmapFactory.decodeStream(
                stream, null, BitmapFactory.Options().apply { inSampleSize = sampleSize }
            )
        } ?: throw IllegalStateException("Bilden kunde inte läsas")

        // EXIF-orientering omräknad till rotation i grader
        val exifOrientation = resolver.openInputStream(uri).use { stream ->
            stream?.let {
                // ORIENTATION_NORMAL means no rotation when the tag is missing. A null stream leaves
                // the value null, which gives rotation 0.
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            }
        }
        val rotation = when (exifOrientation) {
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }

        // Fin skalning
        val factor = scaleFor(bitmap.width, bitmap.height)
        val needsResize = factor < 1f
        val needsRotate = rotation != 0

        if (needsResize || needsRotate) {
            val matrix = Matrix()
            if (needsResize) {
                matrix.postScale(factor, factor)
            }
            if (needsRotate) {
                matrix.postRotate(rotation.toFloat())
            }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }

        return bitmap
    }

    private fun scaleFor(width: Int, height: Int): Float =
        MAX_SIDE_PX.toFloat() / maxOf(width, height)

    /**
     * Prövar kvaliteterna i tur och ordning tills bilden ryms inom [TARGET_BYTES];
     * ryms den aldrig används den lägsta kvaliteten.
     */
    private fun compress(bitmap: Bitmap): Pair<ByteArray, Int> {
        var bytes = ByteArray(0)
        var quality = QUALITIES.first()
        for (q in QUALITIES) {
            quality = q
            bytes = ByteArrayOutputStream().use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                out.toByteArray()
            }
            // When no quality fits, the loop ends with the bytes and quality of the last try, 62.
            if (bytes.size <= TARGET_BYTES) break
        }
        return bytes to quality
    }
}
