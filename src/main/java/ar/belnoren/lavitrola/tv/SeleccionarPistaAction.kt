/*
 * A no-argument action that, when invoked, calls alSeleccionarPista with the captured pista.
 */
package ar.belnoren.lavitrola.tv

internal class SeleccionarPistaAction internal constructor(
    internal val alSeleccionarPista: (PistaVitrolaTv) -> Unit,
    internal val pista: PistaVitrolaTv
) : () -> Unit {

    override fun invoke() {
        alSeleccionarPista.invoke(pista)
    }
}
