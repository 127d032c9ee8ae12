/*
 * Carries one available update's version, APK URL, notes, date and mandatory flag.
 */
package ar.belnoren.lavitrola.tv

data class InfoActualizacionOtaTv(
    val versionCode: Int,
    val versionName: String,
    val urlApk: String,
    val notas: String,
    val fecha: String,
    val obligatorio: Boolean,
)
