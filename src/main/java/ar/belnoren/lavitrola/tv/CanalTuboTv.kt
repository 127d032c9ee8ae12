/*
 * Immutable record of six string fields describing one channel entry, including its stream URL.
 */
package ar.belnoren.lavitrola.tv

data class CanalTuboTv(
    val id: String,
    val nombre: String,
    val pais: String,
    val categoria: String,
    val streamUrl: String,
    val epgAhora: String,
)
