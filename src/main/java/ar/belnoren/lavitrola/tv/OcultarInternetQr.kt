/*
 * Clears the shared internet QR flag by setting it to false.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableState

suspend fun ocultarInternetQr(hayInternetQr: MutableState<Boolean>) {
    hayInternetQr.value = false
}
