/*
 * Returns the address pref.i when probarPuertoVitrola accepts it on port 8443, else null.
 */
package ar.belnoren.lavitrola.tv

suspend fun probarPuertoEnIp(pref: String, i: Int): String? {
    val ip = "$pref.$i"
    return ip.takeIf { probarPuertoVitrola(it, 8443, 180) }
}
