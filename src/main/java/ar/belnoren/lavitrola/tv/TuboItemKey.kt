/*
 * Maps a list index to the key of the item there; an index outside the list throws.
 */
package ar.belnoren.lavitrola.tv

class TuboItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
