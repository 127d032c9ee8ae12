/*
 * Reports the newly chosen palette's id and name through CatalogoAutonomoTv, sending "android_tv"
 * along with the client id.
 */
package ar.belnoren.lavitrola.tv

fun reportarTemaTv(tvClientId: String, nuevaPaleta: PaletaTvVitrola) {
    CatalogoAutonomoTv.reportarTemaColmena(
        tvClientId,
        "android_tv",
        nuevaPaleta.id,
        nuevaPaleta.nombre,
    )
}
