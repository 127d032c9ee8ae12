/*
 * Posts a channel command carrying the given channel's id, as JSON, to the host's tubo command
 * endpoint.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableState

fun enviarCanalTuboTv(canal: CanalTuboTv, hostPc: MutableState<String>) {
    val json = "{\"accion\":\"canal\",\"id\":\"${canal.id}\"}"
    httpPostJsonTv("http://${hostPc.value}:8443/api/tubo/comando", json, 1500)
}
