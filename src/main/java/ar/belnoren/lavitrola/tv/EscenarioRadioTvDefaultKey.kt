/*
 * Key function that ignores its argument and always returns null.
 */
package ar.belnoren.lavitrola.tv

object EscenarioRadioTvDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
