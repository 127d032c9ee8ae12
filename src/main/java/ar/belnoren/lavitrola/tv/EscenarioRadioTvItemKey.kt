/*
 * Turns a grid index into a key by applying the key function to the list item at that index.
 */
package ar.belnoren.lavitrola.tv

class EscenarioRadioTvItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items.get(index))
}
