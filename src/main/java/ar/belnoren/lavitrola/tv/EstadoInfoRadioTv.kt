/*
 * Holds one immutable snapshot of location, weather, dollar quotes and country risk; nullable
 * fields default to null, so a fresh instance has only its non-null defaults.
 */
package ar.belnoren.lavitrola.tv

data class EstadoInfoRadioTv(
    val ciudad: String = "Zona local",
    val paisCodigo: String = "",
    val esDeDia: Boolean = true,
    val tempC: Int? = null,
    val humedadPct: Int? = null,
    val weatherCode: Int = 0,
    val tempMax: Int? = null,
    val tempMin: Int? = null,
    val probLluvia: Int? = null,
    val dolarOficial: CotizacionDolarItem? = null,
    val dolarBlue: CotizacionDolarItem? = null,
    val dolarMep: CotizacionDolarItem? = null,
    val riesgoPais: Int? = null
)
