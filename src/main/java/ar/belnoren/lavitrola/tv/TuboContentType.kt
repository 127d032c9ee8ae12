/*
 * Maps a list index to the item's possibly null content type; an index outside the list throws.
 */
package ar.belnoren.lavitrola.tv

class TuboContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
