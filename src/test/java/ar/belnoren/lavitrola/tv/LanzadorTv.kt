package ar.belnoren.lavitrola.tv

import android.view.KeyEvent
import ar.belnoren.lavitrola.pc.PcVitrolaStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * El arranque de la app (fuera de las pruebas normales): MainActivity en Robolectric, el anfitrión
 * Android. -Dvitrola.host guarda el host de la PC, -Dvitrola.pc=CARPETA levanta antes la PC de
 * stubs/ con esos datos en 127.0.0.1, -Dvitrola.teclas=DPAD_RIGHT,DPAD_CENTER aprieta teclas (una
 * por segundo) y -Dvitrola.segundos dice cuánto corre. Deja un PNG por tecla y uno final en target/.
 */
@RunWith(RobolectricTestRunner::class)
class LanzadorTv {
    @Test
    fun lanzar() {
        System.getProperty("vitrola.pc").orEmpty().ifBlank { null }?.let { PcVitrolaStandIn.main(arrayOf(it, "127.0.0.1")) }
        val controlador = iniciarApp(System.getProperty("vitrola.host").orEmpty().ifBlank { null })
        val act = controlador.get()
        val teclas = System.getProperty("vitrola.teclas").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        val segundos = System.getProperty("vitrola.segundos")?.toLongOrNull() ?: 8
        teclas.forEachIndexed { i, nombre ->
            avanzar(act, 1000)
            tecla(act, KeyEvent.keyCodeFromString("KEYCODE_$nombre"))
            println("tecla $nombre -> " + guardarPng(act, "vitrola-tecla-${i + 1}"))
        }
        avanzar(act, (segundos * 1000 - teclas.size * 1000L).coerceAtLeast(1000))
        println("pantalla -> " + guardarPng(act, "vitrola-pantalla"))
        controlador.pause().stop().destroy()
    }
}
