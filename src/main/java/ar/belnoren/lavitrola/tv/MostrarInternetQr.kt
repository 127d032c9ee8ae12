/*
 * Sets the shared internet QR flag to true for its observers.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableState

suspend fun mostrarInternetQr(hayInternetQr: MutableState<Boolean>) {
    hayInternetQr.value = true
}
