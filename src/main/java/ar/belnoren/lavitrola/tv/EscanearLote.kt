/*
 * Probes every suffix concurrently, waits for all, and returns the first responding address in
 * batch order, or null.
 */
package ar.belnoren.lavitrola.tv

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

suspend fun escanearLote(lote: List<Int>, pref: String): String? = coroutineScope {
    lote.map { i -> async { probarPuertoEnIp(pref, i) } }.awaitAll().firstOrNull { it != null }
}
