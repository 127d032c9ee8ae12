/*
 * Turns an index into a key by calling key with that index and items[index].
 */
package ar.belnoren.lavitrola.tv

class ItemsIndexedKey(
    internal val key: (Int, Any?) -> Any,
    internal val items: List<*>
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
