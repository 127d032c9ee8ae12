/*
 * Maps a list index to the key that keySelector computes for that item.
 */
package ar.belnoren.lavitrola.tv

private class ItemKeyTv(
    private val keySelector: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = keySelector(items[index])
}
