package ar.belnoren.lavitrola.tv

import androidx.compose.ui.graphics.Color

/** Paleta de color para los modos visuales de la TV. */
data class PaletaTvVitrola(
    val id: String = "vino-tinto",
    val nombre: String = "Vino Tinto Noble",
    val esOscuro: Boolean = true,
    val bgRoot: Color = Color(0xFF140B0E),
    val bgPanel: Color = Color(0xFF1E1014),
    val bgElevated: Color = Color(0xFF29151B),
    val border: Color = Color(0xFF4A252E),
    val textMain: Color = Color(0xFFEDE6DA),
    val textMuted: Color = Color(0xFFBCA89E),
    val acentoPrimario: Color = Color(0xFF8E243B),
    val acentoSecundario: Color = Color(0xFFC99E58),
)
