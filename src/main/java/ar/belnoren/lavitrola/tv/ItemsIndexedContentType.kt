/*
 * Returns null for every index after reading items[index], so the index must still be inside
 * items.
 */
package ar.belnoren.lavitrola.tv

class ItemsIndexedContentType(
    internal val items: List<*>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // Reads the item at the index; no content type is given.
        items[index]
        return null
    }
}
