/*
 * PC link tests. They cover connecting by stored address or by scanning the same /24, and showing
 * the PC's playback and DAC state. They also cover the palette carried by telemetry, its
 * persistence across launches, and the TV audio stream. Each check polls with esperarQue because
 * results arrive asynchronously.
 */
package ar.belnoren.lavitrola.tv

import android.content.Context
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioTrack
import java.util.concurrent.CopyOnWriteArrayList

class EnlacePcTest : PruebaTv() {
    /**
     * A getter, so every read fetches the same vitrola_tv preferences the app writes to.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("vitrola_tv", Context.MODE_PRIVATE)

    @Test
    fun seConectaYMuestraElEstadoDeLaPc() {
        val pc = levantarPc()
        // Starting track 102 before launch means the first status the TV reads already reports
        // playback.
        pc.aplicarComando(JSONObject("""{"accion":"reproducir","id":102,"idx":1}"""))
        val act = abrir("127.0.0.1")
        pulsar(act, "PC MIRROR")
        assertTrue(esperarQue(act) { hayTexto(act, "PC CONNECTED 127.0.0.1") && hayTexto(act, "▶ PLAYING") })
        assertTrue(hayTexto(act, "DAC 96.0 kHz · 24 bit"))
        // Once connected, the TV also registers itself with the PC.
        assertTrue(esperarQue(act) { pc.pedidos.any { it.startsWith("/api/tv/registrar?puerto=8445") } })
    }

    @Test
    fun elEscaneoEncuentraLaPcEnOtraDireccionDelMismo24() {
        val pc = levantarPc()
        val act = abrir("127.0.0.77")
        assertTrue(esperarQue(act, 30000) { hayTexto(act, "PC CONNECTED 127.0.0.1") })
        // The address found by the scan replaces the stored host_pc.
        assertEquals("127.0.0.1", prefs.getString("host_pc", null))
        assertTrue(esperarQue(act) { pc.pedidos.any { it.startsWith("/api/telemetria") } })
    }

    @Test
    fun laPaletaDeLaTelemetriaSeAplicaYVuelveAlArrancar() {
        val pc = levantarPc()
        pc.paletaJson = """{"id":"azul-noche","nombre":"Azul Noche","bg_root":"#0A1020","acento_secundario":"#40A0FF"}"""
        val act = abrir()
        assertTrue(esperarQue(act) { PaletaTvHolder.actual.id == "azul-noche" })
        // Compose packs an sRGB color's ARGB into the upper 32 bits of value, so shifting by 32
        // yields 0xFF40A0FF. This shows that acento_secundario became colorOro.
        assertEquals(0xFF40A0FF.toInt(), colorOro.value.shr(32).toInt())
        assertTrue(esperarQue(act) { ServidorPrueba.pedidos.any { it.startsWith("catalogo-tv.example/api/colmena/telemetria") && "azul-noche" in it } })
        cerrar(act)
        pc.paletaJson = null
        // With the PC no longer sending a palette and the holder reset, the next launch can only
        // get Azul Noche from what was saved.
        PaletaTvHolder.actual = PaletaTvVitrola()
        abrir()
        assertEquals("Azul Noche", PaletaTvHolder.actual.nombre)
    }

    @Test
    fun elAudioEnLaTvPideElStreamWav() {
        val pc = levantarPc()
        val act = abrir()
        assertTrue(esperarQue(act) { hayTexto(act, "PC CONNECTED") })
        val trozos = CopyOnWriteArrayList<Int>()
        val oyente = ShadowAudioTrack.OnAudioDataWrittenListener { _, datos, _ -> trozos.add(datos.size) }
        ShadowAudioTrack.addAudioDataListener(oyente)
        try {
            pulsar(act, "AUDIO ON TV")
            assertTrue(esperarQue(act) { pc.pedidos.any { it == "/api/stream_tv.wav?id=vitrola-tv" } })
            // La PC manda trozos de largo impar: al AudioTrack llegan solo cuadros PCM16 estéreo enteros.
            assertTrue(esperarQue(act) { trozos.sum() > 4 * 19200 })
            assertEquals(emptyList<Int>(), trozos.filter { it % 4 != 0 })
        } finally {
            // The listener is registered through a static method, so it is removed even when the
            // test fails, keeping it out of later tests.
            ShadowAudioTrack.removeAudioDataListener(oyente)
        }
    }
}
