/*
 * Stand-in for Compose's Android Bitmap.asImageBitmap() (not in Compose for Desktop): the bitmap's
 * pixels copied into a Skia image.
 */
package androidx.compose.ui.graphics

import android.graphics.Bitmap
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo
import java.nio.ByteBuffer
import java.nio.ByteOrder

fun Bitmap.asImageBitmap(): ImageBitmap {
    val pixeles = IntArray(width * height)
    getPixels(pixeles, 0, width, 0, 0, width, height)
    val bytes = ByteBuffer.allocate(pixeles.size * 4).order(ByteOrder.LITTLE_ENDIAN)
    pixeles.forEach { bytes.putInt(it) }
    val info = ImageInfo(width, height, ColorType.BGRA_8888, ColorAlphaType.UNPREMUL)
    return Image.makeRaster(info, bytes.array(), width * 4).toComposeImageBitmap()
}
