/*
 * Suspending pass-through to CatalogoAutonomoTv.sincronizarIptvMusicaOnline, returning its channel
 * list.
 */
package ar.belnoren.lavitrola.tv

suspend fun sincronizarMusicaOnline(): List<CanalTuboTv> {
    return CatalogoAutonomoTv.sincronizarIptvMusicaOnline()
}
