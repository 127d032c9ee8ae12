/*
 * Fetches the cover for the given id and the current track index, then sets caratulaBitmap on the
 * main thread.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cargarCaratula(
    idConsulta: Long,
    hostPc: MutableState<String>,
    pistaIdx: MutableIntState,
    caratulaBitmap: MutableState<ImageBitmap?>,
) {
    val bmp = descargarBitmap(
        "http://${hostPc.value}:8443/api/caratula?id=$idConsulta&idx=${pistaIdx.intValue}",
        2000,
    )
    // Whatever descargarBitmap returns, including null, replaces the previous cover.
    withContext(Dispatchers.Main) { caratulaBitmap.value = bmp }
}
