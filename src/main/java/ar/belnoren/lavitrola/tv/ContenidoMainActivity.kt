/*
 * Root Compose content passed to setContent; it only draws LaVitrolaAndroidTvApp.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.Composable

internal val contenidoMainActivity: @Composable () -> Unit = {
    LaVitrolaAndroidTvApp()
}
