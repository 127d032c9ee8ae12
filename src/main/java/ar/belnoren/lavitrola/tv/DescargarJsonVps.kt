/*
 * Returns the catalog JSON from CatalogoAutonomoTv, which may be null.
 */
package ar.belnoren.lavitrola.tv

suspend fun descargarJsonVps(): String? {
    return CatalogoAutonomoTv.descargarCatalogoVpsJson()
}
