/*
 * Loads the vote ranking for the room held in salaIdJukebox and publishes it, with a QR image of
 * the room's voting URL, into Compose state. The HTTP fetch and parsing run on the caller's
 * context, and every state write is switched to Dispatchers.Main. The ranking keeps only entries
 * with positive votes, and their votes are summed into a total. hayInternetQr is set false when
 * there is no reply, when an exception is thrown or when the QR download fails, and true
 * otherwise. The ranking is left unchanged whenever the fetch fails or the reply is not ok.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

suspend fun cargarRankingVotacionTv(
    salaIdJukebox: MutableState<String>,
    urlQrCargada: MutableState<String>,
    qrVotacionBitmap: MutableState<ImageBitmap?>,
    hayInternetQr: MutableState<Boolean>,
    rankingSala: MutableState<List<ItemRankingVotoTv>>,
    totalVotosSala: MutableIntState
) {
    try {
        val urlVotacion = "https://votacion-sala.example/votar?sala=" + URLEncoder.encode(salaIdJukebox.value, "UTF-8")

        // A null body means no reply: the flag goes false and the function returns before touching
        // the ranking or the QR.
        val texto = httpGetTexto(
            "https://votacion-sala.example/api/colmena/jukebox?sala=" + URLEncoder.encode(salaIdJukebox.value, "UTF-8"),
            2800
        ) ?: run {
            withContext(Dispatchers.Main) { marcarSinRespuestaTv(hayInternetQr) }
            return
        }

        val raiz = JSONObject(texto)
        // The server did reply, so the flag goes true, but the previous ranking stays in place.
        if (!raiz.optBoolean("ok", false)) {
            withContext(Dispatchers.Main) { marcarRespuestaNoOkTv(hayInternetQr) }
            return
        }

        val arr = raiz.optJSONArray("ranking") ?: JSONArray()
        val lista = mutableListOf<ItemRankingVotoTv>()
        var total = 0
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            val votos = o.optInt("votos", 0)
            // Entries without positive votes are dropped from both the list and the total; for
            // votes 3, 0 and 5 the result is two items with a total of 8.
            if (votos <= 0) continue
            lista.add(
                ItemRankingVotoTv(
                    id = o.optLong("id", 0L),
                    titulo = o.optString("titulo", "Pista"),
                    artista = o.optString("artista", ""),
                    votos = votos
                )
            )
            total += votos
        }

        // El QR solo se vuelve a descargar si cambió la URL o todavía no hay imagen.
        val qrDebeRegenerarse = urlQrCargada.value != urlVotacion || qrVotacionBitmap.value == null
        if (qrDebeRegenerarse) {
            val qrVotacion = descargarBitmap(
                "https://api.qrserver.com/v1/create-qr-code/?size=140x140&data=" + URLEncoder.encode(urlVotacion, "UTF-8") + "&color=0-0-0&bgcolor=255-255-255",
                2500
            )
            // If the download yields null, the old bitmap and URL are kept, so the URL check
            // retries on the next call.
            withContext(Dispatchers.Main) {
                aplicarQrVotacionTv(qrVotacion, urlVotacion, qrVotacionBitmap, urlQrCargada, hayInternetQr)
            }
        } else {
            withContext(Dispatchers.Main) { actualizarEstadoInternetQrTv(hayInternetQr) }
        }

        // The ranking is published even when the QR download failed.
        withContext(Dispatchers.Main) { actualizarRankingTv(lista, total, rankingSala, totalVotosSala) }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { marcarSinInternetQrTv(hayInternetQr) }
    }
}


private fun marcarSinRespuestaTv(hayInternetQr: MutableState<Boolean>) {
    hayInternetQr.value = false
}

private fun marcarRespuestaNoOkTv(hayInternetQr: MutableState<Boolean>) {
    hayInternetQr.value = true
}

private fun marcarSinInternetQrTv(hayInternetQr: MutableState<Boolean>) {
    hayInternetQr.value = false
}

/**
 * The URL is recorded only together with a non-null bitmap, so a failed download never marks the
 * URL as loaded.
 */
private fun aplicarQrVotacionTv(
    qrVotacion: ImageBitmap?,
    urlVotacion: String,
    qrVotacionBitmap: MutableState<ImageBitmap?>,
    urlQrCargada: MutableState<String>,
    hayInternetQr: MutableState<Boolean>
) {
    if (qrVotacion != null) {
        qrVotacionBitmap.value = qrVotacion
        urlQrCargada.value = urlVotacion
        hayInternetQr.value = true
    } else {
        hayInternetQr.value = false
    }
}

private fun actualizarEstadoInternetQrTv(hayInternetQr: MutableState<Boolean>) {
    hayInternetQr.value = true
}

private fun actualizarRankingTv(
    lista: MutableList<ItemRankingVotoTv>,
    total: Int,
    rankingSala: MutableState<List<ItemRankingVotoTv>>,
    totalVotosSala: MutableIntState
) {
    rankingSala.value = lista
    totalVotosSala.intValue = total
}
