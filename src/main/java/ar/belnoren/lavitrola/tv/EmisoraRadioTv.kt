/*
 * Describes a radio entry by six string fields plus a region that defaults to Argentina when
 * omitted.
 */
package ar.belnoren.lavitrola.tv

data class EmisoraRadioTv(
    val id: String,
    val nombre: String,
    val frecuencia: String,
    val genero: String,
    val pais: String,
    val streamUrl: String,
    val region: String = "Argentina",
)
