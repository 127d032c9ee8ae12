/*
 * Bundles the channel list and the radio station list into a single immutable value.
 */
package ar.belnoren.lavitrola.tv

data class CatalogoVivoVps(
    val canalesElTubo: List<CanalTuboTv>,
    val radios: List<EmisoraRadioTv>,
)
