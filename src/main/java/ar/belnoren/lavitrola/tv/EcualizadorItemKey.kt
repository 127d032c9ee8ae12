/*
 * Maps a list index to that item's key; an index outside the list throws.
 */
package ar.belnoren.lavitrola.tv

class EcualizadorItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
