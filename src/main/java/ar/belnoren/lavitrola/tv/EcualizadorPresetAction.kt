/*
 * Wraps a preset name and its values into a callback for later invocation.
 */
package ar.belnoren.lavitrola.tv

fun EcualizadorPresetAction(alCambiarPreset: (nombre: String, vals: List<Float>) -> Unit, nombre: String, vals: List<Float>) = {
    alCambiarPreset(nombre, vals)
}
