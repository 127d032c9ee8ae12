/*
 * Maps a list index to that item's content type, which may be null; an index outside the list
 * throws.
 */
package ar.belnoren.lavitrola.tv

class EcualizadorContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
