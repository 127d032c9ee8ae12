/*
 * Builds an item key from both the index and the item at that index; an index outside the list
 * throws.
 */
package ar.belnoren.lavitrola.tv

class TuboIndexedItemKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(p1: Int): Any {
        return key(p1, items[p1])
    }
}
