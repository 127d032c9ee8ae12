/*
 * Pairs an integer sale value with an integer trend that defaults to zero when omitted.
 */
package ar.belnoren.lavitrola.tv

data class CotizacionDolarItem(
    val venta: Int,
    val tendencia: Int = 0,
)
