/*
 * Click handler that passes its fixed channel to the selection callback.
 */
package ar.belnoren.lavitrola.tv

class SeleccionarCanal(
    private val alSeleccionarCanal: (CanalTuboTv) -> Unit,
    private val canal: CanalTuboTv
) : () -> Unit {
    override fun invoke() {
        alSeleccionarCanal(canal)
    }
}
