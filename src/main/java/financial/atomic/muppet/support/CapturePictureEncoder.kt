/*
 * Renders the page's WebView into a bitmap, compresses it to JPEG and returns it as Base64. Each
 * dimension comes from the requested value when positive, else from the captured picture, else
 * from the view with a one-pixel floor. Drawing prefers the picture over the view.
 */
package financial.atomic.muppet.support

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Base64

import financial.atomic.muppet.Page

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.CoroutineScope

/** Captures the page's WebView as a Base64-encoded JPEG. */
internal class CapturePictureEncoder(
    private val page: Page,
    private val requestedWidth: Int,
    private val requestedHeight: Int,
    private val quality: Double,
) : suspend (CoroutineScope) -> String? {
    /** Returns Base64 JPEG bytes, or null when there is nothing to draw or compression fails. */
    override suspend fun invoke(scope: CoroutineScope): String? {
        val picture = page._wv.capturePicture()
        val view = page._wv
        // Example: with requestedWidth 0, a picture width of 0 and a view width of 0, the width is
        // 1, because Bitmap.createBitmap rejects sizes of zero or less.
        val width =
            when {
                requestedWidth > 0 -> requestedWidth
                picture.width > 0 -> picture.width
                else -> view.width.coerceAtLeast(1)
            }
        val height =
            when {
                requestedHeight > 0 -> requestedHeight
                picture.height > 0 -> picture.height
                else -> view.height.coerceAtLeast(1)
            }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // When neither the picture nor the view has any area, the blank bitmap is dropped and null
        // is returned.
        when {
            picture.width > 0 && picture.height > 0 -> picture.draw(canvas)
            view.width > 0 && view.height > 0 -> view.draw(canvas)
            else -> return null
        }
        // Example: a quality of 0.85 becomes 85, and values outside 0..100 are clamped.
        ByteArrayOutputStream().use { outputStream ->
            return if (
                bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    (quality * 100).toInt().coerceIn(0, 100),
                    outputStream,
                )
            ) {
                Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
            } else {
                null
            }
        }
    }
}
