/*
 * Fetches the channel list from the PC host on port 8443 and parses each JSON entry into a
 * CanalTuboTv, filling any missing field with a default. The list is published to canalesTubo on
 * the main dispatcher, and any failure leaves the previous value untouched.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// ----------------------------------
// CARGAR LISTA DE CANALES
// ----------------------------------
suspend fun cargarCanalesTubo(
    hostPc: MutableState<String>,
    canalesTubo: MutableState<List<CanalTuboTv>>
) {
    // A null response ends the call early, so canalesTubo stays unchanged.
    val texto = httpGetTexto(
        "http://${hostPc.value}:8443/api/tubo/canales",
        2500
    ) ?: return

    try {
        val root = JSONObject(texto)
        // A missing "canales" key is treated as an empty array.
        val arr = root.optJSONArray("canales") ?: JSONArray()

        val lista = mutableListOf<CanalTuboTv>()
        for (i in 0 until arr.length()) {
            // getJSONObject throws on a non-object entry, so the catch below discards the whole
            // list.
            val c = arr.getJSONObject(i)
            lista.add(
                CanalTuboTv(
                    id = c.optString("id", ""),
                    nombre = c.optString("nombre", "Canal"),
                    pais = c.optString("pais", "INT"),
                    categoria = c.optString("categoria", "General"),
                    streamUrl = c.optString("stream_url", ""),
                    epgAhora = c.optString("epg_ahora", c.optString("categoria", "En Vivo"))
                )
            )
        }

        // An empty result never replaces the current list.
        if (lista.isNotEmpty()) {
            withContext(Dispatchers.Main) { canalesTubo.value = lista }
        }
    } catch (_: Exception) {
        // sin log
    }
}
