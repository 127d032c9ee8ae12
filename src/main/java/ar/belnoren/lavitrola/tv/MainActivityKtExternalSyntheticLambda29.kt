/*
 * Captures sixteen values, including an InfoActualizacionOtaTv and four Function0 actions. When
 * invoked, it passes them with the Composer and Int arguments to mainLambda29 and returns its
 * result.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.Composer

class MainActivityKtExternalSyntheticLambda29(
    val firstText: String,
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val secondText: String,
    val thirdFlag: Boolean,
    val infoActualizacion: InfoActualizacionOtaTv,
    val fourthFlag: Boolean,
    val number: Int,
    val firstAction: Function0<*>,
    val firstCallback: Function1<*, *>,
    val secondCallback: Function1<*, *>,
    val secondAction: Function0<*>,
    val thirdAction: Function0<*>,
    val fourthAction: Function0<*>,
    val changed: Int,
    val changed1: Int
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, flags: Int): Any? {
        // Order matters here: four Booleans, four Function0 values and two Function1 values share
        // types, so reordering them would still compile but give mainLambda29 the wrong value.
        return mainLambda29(
            firstText, firstFlag, secondFlag, secondText, thirdFlag, infoActualizacion, fourthFlag, number,
            firstAction, firstCallback, secondCallback, secondAction, thirdAction, fourthAction, changed, changed1,
            composer, flags
        )
    }
}
