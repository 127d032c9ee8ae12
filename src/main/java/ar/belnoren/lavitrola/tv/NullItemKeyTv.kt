/*
 * Acts as a key selector that ignores its item and always returns null.
 */
package ar.belnoren.lavitrola.tv

private object NullItemKeyTv : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
