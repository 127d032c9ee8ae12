/*
 * Builds a PaletaTvVitrola from a JSON string, falling back to defaults field by field.
 * parsearPaletaTvJson reads each key and passes colour strings to parsearColorHexTv.
 * parsearColorHexTv accepts only "#"-prefixed hex of 7 or 9 characters and otherwise returns the
 * fallback it was given. When es_oscuro is false, backgrounds, border and text fall back to fixed
 * light colours, while accents always use the default palette's.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.ui.graphics.Color
import org.json.JSONObject

fun parsearColorHexTv(hex: String?, fallback: Color): Color {
    val t = hex.orEmpty().trim()
    // "#RRGGBB" has 7 characters and "#AARRGGBB" has 9, so a string such as "#FFF" (4) goes
    // straight to the fallback.
    return if (t.startsWith("#") && (t.length == 7 || t.length == 9)) {
        try {
            Color(android.graphics.Color.parseColor(t))
        } catch (_: Exception) {
            // Bad hex digits such as "#GGGGGG" make parseColor throw, which lands here.
            fallback
        }
    } else {
        fallback
    }
}

fun parsearPaletaTvJson(jsonStr: String?): PaletaTvVitrola {
    // Null, empty or whitespace-only input gives the default palette without parsing.
    if (jsonStr.isNullOrBlank()) return PaletaTvVitrola()
    return try {
        val json = JSONObject(jsonStr)
        // A missing es_oscuro key counts as dark.
        val oscuro = json.optBoolean("es_oscuro", true)
        PaletaTvVitrola(
            id = json.optString("id", PaletaTvVitrola().id).ifBlank { PaletaTvVitrola().id },
            nombre = json.optString("nombre", PaletaTvVitrola().nombre).ifBlank { PaletaTvVitrola().nombre },
            esOscuro = oscuro,
            bgRoot = parsearColorHexTv(
                json.optString("bg_root"),
                if (oscuro) PaletaTvVitrola().bgRoot else Color(0xFFF4EDE2),
            ),
            bgPanel = parsearColorHexTv(
                json.optString("bg_panel"),
                if (oscuro) PaletaTvVitrola().bgPanel else Color(0xFFEDE3D4),
            ),
            bgElevated = parsearColorHexTv(
                json.optString("bg_elevated"),
                if (oscuro) PaletaTvVitrola().bgElevated else Color(0xFFE5D8C5),
            ),
            border = parsearColorHexTv(
                json.optString("border"),
                if (oscuro) PaletaTvVitrola().border else Color(0xFFC7B49B),
            ),
            textMain = parsearColorHexTv(
                json.optString("text_main"),
                if (oscuro) PaletaTvVitrola().textMain else Color(0xFF1C1618),
            ),
            textMuted = parsearColorHexTv(
                json.optString("text_muted"),
                if (oscuro) PaletaTvVitrola().textMuted else Color(0xFF5E4D45),
            ),
            acentoPrimario = parsearColorHexTv(json.optString("acento_primario"), PaletaTvVitrola().acentoPrimario),
            acentoSecundario = parsearColorHexTv(json.optString("acento_secundario"), PaletaTvVitrola().acentoSecundario),
        )
    } catch (_: Exception) {
        // JSON that fails to parse discards every field and returns the whole default palette.
        PaletaTvVitrola()
    }
}
