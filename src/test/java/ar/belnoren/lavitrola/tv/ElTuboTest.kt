/*
 * El Tubo tests. Picking a PC channel tells the PC, loads the channel's stream and shows the PC's
 * state. A live catalog holding only channels replaces the channel list, while the radios remain
 * available.
 */
package ar.belnoren.lavitrola.tv

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ElTuboTest : PruebaTv() {
    @Test
    fun elegirUnCanalDeLaPcLoSintonizaYAvisaALaPc() {
        val pc = levantarPc()
        val act = abrir()
        assertTrue(esperarQue(act) { hayTexto(act, "PC") && hayTexto(act, "Música de la PC [AR]") })
        pulsar(act, "PC")
        pulsar(act, "Sala de la PC [AR]")
        assertTrue(esperarQue(act) { pc.comandos.any { it == """{"accion":"canal","id":"pc-sala"}""" } })
        // Tuning counts as done once a request mentioning canal-sala reaches the PC and the SEÑAL
        // notice has gone.
        assertTrue(esperarQue(act) { pc.pedidos.any { "canal-sala" in it } && !hayTexto(act, "SEÑAL") })
        assertTrue(hayTexto(act, "Lo que suena en la PC"))
        assertTrue(esperarQue(act) { hayTexto(act, "PC: canal=pc-sala") })
        pulsar(act, "ROOM AUDIO")
        assertTrue(esperarQue(act) { pc.comandos.any { it == """{"accion":"audio_salon","flac":true}""" } })
        pulsar(act, "FULL SCREEN")
        // Full screen hides the mode bar, and BACK brings it back with the same channel still
        // tuned.
        assertFalse(hayTexto(act, "EL TUBO"))
        tecla(act, android.view.KeyEvent.KEYCODE_BACK)
        assertTrue(hayTexto(act, "EL TUBO") && hayTexto(act, "Sala de la PC"))
    }

    @Test
    fun unCatalogoVivoSoloDeCanalesConservaLasRadiosYUnCanalCaidoAvisa() {
        ServidorPrueba.responder(
            "catalogo-tv.example/descargas/catalogo_vivo.json",
            """{"el_tubo":[{"id":"caido","nombre":"Canal Caído","categoria":"Prueba","streamUrl":"http://127.0.0.1:9/vivo.m3u8"}]}""",
        )
        val act = abrir()
        // Catalog channels get the [INT] suffix, and built-in ones such as 30A Music Live
        // disappear.
        assertTrue(esperarQue(act) { hayTexto(act, "Canal Caído [INT]") })
        assertFalse(hayTexto(act, "30A Music Live"))
        pulsar(act, "Canal Caído")
        // Tuning a channel whose stream cannot be played is expected to show the no-signal notice.
        assertTrue(esperarQue(act) { hayTexto(act, "CANAL SIN SEÑAL EN ESTE MOMENTO") })
        pulsar(act, "RADIO")
        assertTrue(hayTexto(act, "Radio Mitre"))
    }
}
