/*
 * Launch tests: the first screen lists the six modes, and the D-pad can open one of them. The
 * language button cycles AUTO, ESPAÑOL, ENGLISH, PORTUGUÊS and back to AUTO, saving the choice
 * under idioma in the vitrola_tv preferences.
 */
package ar.belnoren.lavitrola.tv

import android.content.Context
import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class ArranqueTvTest : PruebaTv() {
    @Test
    fun arrancaConLosSeisModosYElDpadEligeOtro() {
        val act = abrir()
        listOf("EL TUBO", "RADIO", "DISCS", "EQUALIZER", "KARAOKE", "PC MIRROR").forEach {
            assertTrue("falta $it en ${textos(act)}", textos(act).contains(it))
        }
        assertTrue(hayTexto(act, "Pick a channel"))
        // From the starting focus, down, right and center is expected to land on RADIO.
        tecla(act, KeyEvent.KEYCODE_DPAD_DOWN)
        tecla(act, KeyEvent.KEYCODE_DPAD_RIGHT)
        tecla(act, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(esperarQue(act, 2000) { hayTexto(act, "Pick a station") && hayTexto(act, "Radio Mitre") })
    }

    @Test
    fun elIdiomaCiclaSeGuardaYVuelveAlArrancar() {
        val act = abrir()
        pulsar(act, "AUTO")
        assertTrue(hayTexto(act, "ESPAÑOL") && hayTexto(act, "DISCOS") && hayTexto(act, "Elegí un canal"))
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("vitrola_tv", Context.MODE_PRIVATE)
        assertEquals("es", prefs.getString("idioma", null))
        cerrar(act)
        // Resets the in-memory preference, so the second launch can only get Spanish from the
        // saved value.
        I18nTv.preferencia = IdiomaTv.AUTO
        val otra = abrir()
        assertTrue(hayTexto(otra, "ESPAÑOL") && hayTexto(otra, "ECUALIZADOR"))
        // Each press replaces the button label with the next language in the cycle.
        pulsar(otra, "ESPAÑOL")
        pulsar(otra, "ENGLISH")
        pulsar(otra, "PORTUGUÊS")
        assertTrue(hayTexto(otra, "AUTO") && hayTexto(otra, "PC MIRROR"))
    }
}
