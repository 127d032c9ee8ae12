/*
 * Content-type function that ignores its argument and always returns null.
 */
package ar.belnoren.lavitrola.tv

object EscenarioRadioTvDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
