/*
 * Posts a remote-UI command selecting the named equalizer preset, as JSON, to the host in hostPc
 * on port 8443.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableState

fun enviarPresetEqTv(nombre: String, hostPc: MutableState<String>) {
    val json = "{\"accion\":\"control_ui_remoto\",\"tipo\":\"eq_preset\",\"preset\":\"$nombre\"}"
    httpPostJsonTv("http://${hostPc.value}:8443/api/comando", json, 1200)
}
