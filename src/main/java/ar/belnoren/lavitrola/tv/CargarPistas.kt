/*
 * Downloads the track catalog from the PC, turns each JSON entry into a PistaVitrolaTv with a
 * fallback for every missing field, and publishes the list on the main thread.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

suspend fun cargarPistas(
    hostPc: MutableState<String>,
    catalogoPistas: MutableState<List<PistaVitrolaTv>>,
) {
    // A null reply returns early and leaves the current catalog as it was.
    val txt = httpGetTexto("http://${hostPc.value}:8443/api/pistas", 2500) ?: return
    // A malformed entry throws, the exception is swallowed, and the whole batch is dropped, so a
    // partial catalog is never published.
    try {
        // A missing "pistas" array gives an empty list, which still replaces the catalog.
        val arr = JSONObject(txt).optJSONArray("pistas") ?: JSONArray()
        val out = ArrayList<PistaVitrolaTv>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            out.add(
                PistaVitrolaTv(
                    idx = o.optInt("id", i),
                    dbId = o.optLong("db_id", o.optLong("pista_id", i.toLong())),
                    titulo = o.optString("titulo", "Pista #${i + 1}"),
                    artista = o.optString("artista", "La Vitrola"),
                    album = o.optString("album", "Colección Master"),
                    duracionStr = o.optString("duracion", "0:00"),
                    duracionSeg = o.optDouble("duracion_segundos", 0.0).toFloat(),
                    formato = o.optString("formato", "FLAC Hi-Fi"),
                )
            )
        }
        withContext(Dispatchers.Main) { catalogoPistas.value = out }
    } catch (_: Exception) {}
}
