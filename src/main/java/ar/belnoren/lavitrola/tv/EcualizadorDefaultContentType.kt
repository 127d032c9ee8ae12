/*
 * Singleton function object that never reads its argument and returns null.
 */
package ar.belnoren.lavitrola.tv

// Tipo de contenido por defecto de la lista: siempre null
object EcualizadorDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
