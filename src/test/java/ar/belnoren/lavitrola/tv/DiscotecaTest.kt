/*
 * Disc-mode tests against the PC object. Choosing a track plays it on the PC and brings it back as
 * the active track with its cover. Karaoke highlights the lyric line for the playback position,
 * and an equalizer preset is sent to the PC as a remote-control command.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.ui.unit.sp
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DiscotecaTest : PruebaTv() {
    @Test
    fun elegirUnaPistaLaHaceSonarEnLaPcYVuelveComoActivaConSuTapa() {
        val pc = levantarPc()
        val act = abrir()
        pulsar(act, "DISCS")
        assertTrue(esperarQue(act) { hayTexto(act, "Zamba de mi esperanza") && hayTexto(act, "Cumbia de la vitrola") })
        pulsar(act, "Tango del puerto")
        assertTrue(esperarQue(act) { pc.reproduciendo && pc.pistaId == 102L })
        // The title appears twice, once in the list and once as the active track, starting at 0:0
        // under the play sign.
        assertTrue(esperarQue(act) { textos(act).count { it == "Tango del puerto" } == 2 && hayTexto(act, "▶ 0:0") })
        // The cover is fetched with track id 102 and idx 1.
        assertTrue(esperarQue(act) { pc.pedidos.any { it == "/api/caratula?id=102&idx=1" } })
        pulsar(act, "PAUSE")
        assertTrue(esperarQue(act) { !pc.reproduciendo && hayTexto(act, "❚❚ 0:0") })
        tecla(act, android.view.KeyEvent.KEYCODE_MEDIA_PLAY)
        assertTrue(esperarQue(act) { pc.reproduciendo })
    }

    @Test
    fun elKaraokeResaltaLaLineaDelTiempoActual() {
        val pc = levantarPc()
        val act = abrir()
        pulsar(act, "DISCS")
        assertTrue(esperarQue(act) { hayTexto(act, "Tango del puerto") })
        pulsar(act, "Tango del puerto")
        // A real wait lets the PC position move past the opening seconds before the pause freezes
        // it.
        Thread.sleep(3500)
        pulsar(act, "PAUSE")
        assertTrue(esperarQue(act) { !pc.reproduciendo })
        val lineas = parsearLetraJsonOLrc(File("stubs/pc-datos/letras/102.lrc").readText(), 168f)
        // The expected line is the last one whose time is at or before the frozen position. For
        // example, with lines at 0, 2 and 4 s and a position of 3.4 s, it is the line at 2 s.
        val actual = lineas.last { it.t <= pc.posicion() }.texto
        pulsar(act, "KARAOKE")
        assertTrue(esperarQue(act) { hayTexto(act, actual) && estiloDe(act, actual).fontSize == 30.sp })
        // Every other line, except copies with the same text, stays at 22 sp.
        lineas.filter { it.texto != actual }.forEach { assertEquals(22.sp, estiloDe(act, it.texto).fontSize) }
    }

    @Test
    fun unPresetDelEcualizadorSeEnviaALaPc() {
        val pc = levantarPc()
        val act = abrir()
        pulsar(act, "EQUALIZER")
        pulsar(act, "ROCK")
        assertTrue(esperarQue(act) { pc.presetEq == "ROCK" })
        assertTrue(pc.comandos.contains("""{"accion":"control_ui_remoto","tipo":"eq_preset","preset":"ROCK"}"""))
        assertTrue(hayTexto(act, "EQUALIZER · ROCK") && hayTexto(act, "+5"))
        assertFalse(hayTexto(act, "EQUALIZER · PLANO"))
    }
}
