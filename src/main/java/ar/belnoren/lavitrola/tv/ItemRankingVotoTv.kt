/*
 * Pairs a ranked item's id, title and artist with its vote count.
 */
package ar.belnoren.lavitrola.tv

data class ItemRankingVotoTv(
    val id: Long,
    val titulo: String,
    val artista: String,
    val votos: Int,
)
