/*
 * Chooses the UI language from a stored preference or the device locale, and returns one of three
 * caller-supplied strings to match. It also labels visual modes and cycles the preference.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.Locale

object I18nTv {
    /**
     * Backed by Compose state, so composables that read it recompose when it changes.
     */
    var preferencia: IdiomaTv by mutableStateOf(IdiomaTv.AUTO)

    fun idiomaEfectivo(): String = when (preferencia) {
        IdiomaTv.AUTO -> {
            // With AUTO, a locale such as pt-BR yields pt, and any language other than es or pt
            // falls back to en.
            val lang = Locale.getDefault().language.lowercase(Locale.ROOT)
            when {
                lang.startsWith("es") -> "es"
                lang.startsWith("pt") -> "pt"
                else -> "en"
            }
        }
        IdiomaTv.ES -> "es"
        IdiomaTv.EN -> "en"
        IdiomaTv.PT -> "pt"
    }

    /**
     * Resolves the language on each call, so returned text always follows the current preference.
     */
    fun t(es: String, en: String, pt: String): String {
        return when (idiomaEfectivo()) {
            "en" -> en
            "pt" -> pt
            else -> es
        }
    }

    fun etiquetaModo(modo: ModoVisualTv): String = when (modo) {
        ModoVisualTv.EL_TUBO -> "EL TUBO"
        ModoVisualTv.RADIO -> "RADIO"
        ModoVisualTv.DISCOTECA -> t("DISCOS", "DISCS", "DISCOS")
        ModoVisualTv.ECUALIZADOR -> t("ECUALIZADOR", "EQUALIZER", "EQUALIZADOR")
        ModoVisualTv.KARAOKE -> "KARAOKE"
        ModoVisualTv.WEBGL_PC -> t("ESPEJO PC", "PC MIRROR", "ESPELHO PC")
    }

    fun siguienteIdioma(actual: IdiomaTv): IdiomaTv {
        val all = IdiomaTv.entries
        val idx = all.indexOf(actual)
        // Wraps with modulo: from PT, the last entry, (3 + 1) % 4 gives 0, back to AUTO.
        return all[(idx + 1) % all.size]
    }
}
