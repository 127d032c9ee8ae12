/*
 * Holds fourteen captured values and, when invoked with a Composer and an Int, passes all of them
 * plus those two arguments to mainLambda21 and returns its result.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.Composer

class MainActivityKtExternalSyntheticLambda21(
    val items: List<*>,
    val firstText: String,
    val firstCallback: Function1<*, *>,
    val secondText: String,
    val thirdText: String,
    val fourthText: String,
    val flag: Boolean,
    val fifthText: String,
    val sixthText: String,
    val secondCallback: Function1<*, *>,
    val action: Function0<*>,
    val changed: Int,
    val changed1: Int,
    val defaults: Int
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, flags: Int): Any? {
        // Argument order must match mainLambda21 exactly, because several same-typed Strings could
        // be swapped without any compile error.
        return mainLambda21(
            items, firstText, firstCallback, secondText, thirdText, fourthText, flag, fifthText, sixthText,
            secondCallback, action, changed, changed1, defaults, composer, flags
        )
    }
}
