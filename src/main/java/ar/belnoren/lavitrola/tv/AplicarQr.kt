/*
 * Applies a QR load result to UI state. A non-null bitmap is stored along with its voting URL and
 * sets the internet flag to true. A null bitmap only clears that flag and keeps the previous
 * bitmap and URL.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap

suspend fun aplicarQr(
    bmpQr: ImageBitmap?,
    urlVoto: String,
    qrVotacionBitmap: MutableState<ImageBitmap?>,
    urlQrCargada: MutableState<String>,
    hayInternetQr: MutableState<Boolean>
) {
    if (bmpQr != null) {
        qrVotacionBitmap.value = bmpQr
        urlQrCargada.value = urlVoto
        hayInternetQr.value = true
    } else {
        hayInternetQr.value = false
    }
}
