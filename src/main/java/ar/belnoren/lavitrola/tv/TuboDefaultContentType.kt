/*
 * Singleton function object that returns null whatever it is given.
 */
package ar.belnoren.lavitrola.tv

// Tipo de contenido por defecto de la lista: siempre null
object TuboDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
