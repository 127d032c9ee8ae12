/*
 * Maps an index to a content type by applying the given function to that list element.
 */
package ar.belnoren.lavitrola.tv

class EscenarioRadioTvContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items.get(index))
}
