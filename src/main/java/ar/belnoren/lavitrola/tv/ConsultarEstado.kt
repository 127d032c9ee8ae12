/*
 * Fetches the tubo status text from the PC host, returning null whenever httpGetTexto does.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableState

suspend fun consultarEstado(hostPc: MutableState<String>): String? {
    return httpGetTexto(
        "http://${hostPc.value}:8443/api/tubo/estado",
        1200
    )
}
