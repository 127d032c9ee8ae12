/*
 * Singleton function object that returns null whatever it is given.
 */
package ar.belnoren.lavitrola.tv

// Tipo de contenido por defecto de la lista: siempre null
object TuboDefaultKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
