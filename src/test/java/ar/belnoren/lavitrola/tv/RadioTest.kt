/*
 * Drives the radio screen of MainActivity against routes on ServidorPrueba. The catalogue lists
 * two stations: one served by a route that answers with ICY headers, and one on a loopback
 * address, which the URL handler connects to directly rather than through the test routes. A third
 * test feeds the side panel with location, weather and dollar JSON. Each test opens the activity,
 * presses RADIO, and then waits for the expected text with esperarQue.
 */
package ar.belnoren.lavitrola.tv

import android.view.KeyEvent
import org.junit.Assert.assertTrue
import org.junit.Test

class RadioTest : PruebaTv() {
    private fun catalogoConRadios() = ServidorPrueba.responder(
        "catalogo-tv.example/descargas/catalogo_vivo.json",
        """{"radios":[
            {"id":"prueba","nombre":"Radio Prueba","streamUrl":"http://radio-prueba.example/vivo"},
            {"id":"muda","nombre":"Radio Muda","streamUrl":"http://127.0.0.1:9/vivo"}]}""",
    )

    @Test
    fun unaEmisoraIcyMuestraSuTemaYElVivo() {
        catalogoConRadios()
        ServidorPrueba.rutas["radio-prueba.example/vivo"] = { ex ->
            ex.responseHeaders.add("icy-name", "Prueba FM")
            ex.responseHeaders.add("icy-metaint", "16")
            ex.sendResponseHeaders(200, 0)
            val meta = "StreamTitle='Los Discos - Cumbia de la vitrola';".toByteArray().copyOf(64)
            ex.responseBody.use { salida ->
                salida.write(ByteArray(16))
                // ICY length byte: 64 / 16 = 4, so the player reads 4 × 16 = 64 metadata bytes
                // after the first 16 audio bytes that icy-metaint announces.
                salida.write(meta.size / 16)
                salida.write(meta)
                // Keeps the body open for about 3 s, so the player stays READY and does not reach
                // ENDED while the test checks the screen.
                repeat(30) { salida.write(ByteArray(4096)); salida.flush(); Thread.sleep(100) }
            }
        }
        val act = abrir()
        pulsar(act, "RADIO")
        assertTrue(esperarQue(act) { hayTexto(act, "Radio Prueba") })
        repeat(5) {
            // Moves the D-pad focus, at most five presses, until Radio Prueba is focused: left
            // when the focus sits on Radio Muda, down otherwise.
            if ("Radio Prueba" !in enfocado(act)) tecla(act, if ("Radio Muda" in enfocado(act)) KeyEvent.KEYCODE_DPAD_LEFT else KeyEvent.KEYCODE_DPAD_DOWN)
        }
        tecla(act, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(esperarQue(act) { hayTexto(act, "♪ Los Discos - Cumbia de la vitrola") })
        assertTrue(hayTexto(act, "● LIVE"))
        // Pressing the playing station again is expected to remove the live mark.
        pulsar(act, "Radio Prueba")
        assertTrue(!hayTexto(act, "● LIVE"))
    }

    @Test
    fun unaEmisoraQueRechazaAvisaQueEstaFueraDeServicio() {
        catalogoConRadios()
        val act = abrir()
        pulsar(act, "RADIO")
        assertTrue(esperarQue(act) { hayTexto(act, "Radio Muda") })
        pulsar(act, "Radio Muda")
        assertTrue(esperarQue(act) { hayTexto(act, "fuera de servicio en este horario") })
    }

    @Test
    fun elPanelRotaEntreRelojClimaYDolar() {
        ServidorPrueba.responder("ipapi.co/json/", """{"city":"Rosario","country_code":"ar","latitude":-32.95,"longitude":-60.65}""")
        ServidorPrueba.responder(
            "api.open-meteo.com/v1/forecast",
            """{"current":{"temperature_2m":23.4,"relative_humidity_2m":60,"weather_code":1,"is_day":1},
                "daily":{"temperature_2m_max":[28],"temperature_2m_min":[17],"precipitation_probability_max":[10]}}""",
        )
        ServidorPrueba.responder("dolarapi.com/v1/dolares", """[{"casa":"oficial","venta":1050},{"casa":"blue","venta":1230.6}]""")
        val act = abrir()
        pulsar(act, "RADIO")
        assertTrue(hayTexto(act, "Hora local"))
        // The city is expected in capitals, and 23.4 is expected to be rounded to 23°C.
        assertTrue(esperarQue(act, 20000) { hayTexto(act, "ROSARIO") && hayTexto(act, "23°C") })
        // The blue rate of 1230.6 is expected to show rounded to 1231.
        assertTrue(esperarQue(act, 20000) { hayTexto(act, "OFICIAL") && hayTexto(act, "1231") })
        // The weather request is expected to carry the coordinates that the location answer gave.
        assertTrue(ServidorPrueba.pedidos.any { it.startsWith("api.open-meteo.com/v1/forecast?latitude=-32.95&longitude=-60.65") })
    }
}
