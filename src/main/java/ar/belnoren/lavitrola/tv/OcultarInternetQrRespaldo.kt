/*
 * Sets the internet QR flag to false, the same as ocultarInternetQr.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableState

suspend fun ocultarInternetQrRespaldo(hayInternetQr: MutableState<Boolean>) {
    hayInternetQr.value = false
}
