/*
 * Builds an item key from both the index and the item at that index; an index outside the list
 * throws.
 */
package ar.belnoren.lavitrola.tv

class TuboIndexedItemKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
