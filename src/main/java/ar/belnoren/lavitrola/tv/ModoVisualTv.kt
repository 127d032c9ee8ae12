/*
 * Lists the TV's visual modes, each paired with the label text shown for it.
 */
package ar.belnoren.lavitrola.tv

// ── Modos visuales disponibles en la TV ───────────────────────────────────────
enum class ModoVisualTv(val etiqueta: String) {
    EL_TUBO("EL TUBO"),
    RADIO("RADIO"),
    DISCOTECA("DISCOS"),
    ECUALIZADOR("ECUALIZADOR"),
    KARAOKE("KARAOKE"),
    WEBGL_PC("ESPEJO PC"),
}
