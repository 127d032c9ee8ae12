/*
 * Singleton function object that never reads its argument and returns null.
 */
package ar.belnoren.lavitrola.tv

// Tipo de contenido por defecto de la lista: siempre null
object EcualizadorDefaultKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
