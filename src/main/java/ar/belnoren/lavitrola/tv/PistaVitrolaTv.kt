package ar.belnoren.lavitrola.tv

// ── Datos ─────────────────────────────────────────────────────────────────────
data class PistaVitrolaTv(
    val idx: Int, val dbId: Long, val titulo: String,
    val artista: String, val album: String,
    val duracionStr: String, val duracionSeg: Float, val formato: String)
