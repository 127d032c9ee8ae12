@file:Suppress(
    "ktlint:standard:property-naming",
    "ktlint:standard:max-line-length"
)

package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.Composable

internal val `lambda-1`: @Composable () -> Unit = {
    LaVitrolaAndroidTvApp()
}
