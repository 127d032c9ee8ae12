/*
 * Maps a list index to the content type that the selector gives for that item; an out-of-range
 * index throws.
 */
package ar.belnoren.lavitrola.tv

private class ItemContentTypeTv(
    private val contentTypeSelector: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentTypeSelector(items[index])
}
