/*
 * Turns an index into a key by calling key with that index and items[index].
 */
package ar.belnoren.lavitrola.tv

import kotlin.jvm.internal.Lambda

class ItemsIndexedKeyLambda(
    internal val key: Function2<Int, Any?, Any?>,
    internal val items: List<*>
) : Lambda<Any?>(1), (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return key.invoke(index, items[index])
    }
}
