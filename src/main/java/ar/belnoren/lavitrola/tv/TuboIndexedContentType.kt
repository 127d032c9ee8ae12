/*
 * Index-to-content-type function that always returns null but still throws for an index outside
 * the list.
 */
package ar.belnoren.lavitrola.tv

class TuboIndexedContentType<T>(
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Sin tipo de contenido; solo se accede al elemento
        items[index]
        return null
    }
}
