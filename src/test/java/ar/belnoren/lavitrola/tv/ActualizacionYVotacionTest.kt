/*
 * Robolectric UI tests built on PruebaTv: each starts the activity with abrir, drives it with
 * pulsar and the main looper, and checks on-screen texts along with the requests recorded by the
 * PC object or by ServidorPrueba. One test covers the update panel and the refusal of an APK whose
 * signature differs from the installed app. The other covers the room-vote ranking and how it
 * behaves when refreshed.
 */
package ar.belnoren.lavitrola.tv

import java.io.ByteArrayOutputStream
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ActualizacionYVotacionTest : PruebaTv() {
    @Test
    fun unaVersionNuevaEnLaPcMuestraElPanelYUnApkAjenoSeRechaza() {
        val pc = levantarPc()
        val act = abrir()
        assertTrue(esperarQue(act) { hayTexto(act, "2.3.0 → 2.4.0") })
        assertTrue(hayTexto(act, "Karaoke con letras sincronizadas y votación de la sala."))
        pulsar(act, "UPDATE")
        assertTrue(esperarQue(act) { hayTexto(act, "no tiene la firma de la aplicación instalada") })
        assertTrue(pc.pedidos.contains("/api/apk"))
        // After the refusal no activity is started, so no install screen opens for the downloaded
        // APK.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        pulsar(act, "LATER")
        assertFalse(hayTexto(act, "2.3.0 → 2.4.0"))
    }

    @Test
    fun elRankingDeLaSalaMuestraLosVotadosYSeConservaSiLaRespuestaNoEsOk() {
        // A real 8×8 PNG, so the QR address answers with bytes that decode as an image.
        val png = ByteArrayOutputStream().also {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        ServidorPrueba.rutas["api.qrserver.com/v1/create-qr-code/"] = { ex ->
            ex.sendResponseHeaders(200, png.size.toLong())
            ex.responseBody.use { it.write(png) }
        }
        ServidorPrueba.responder(
            "votacion-sala.example/api/colmena/jukebox",
            """{"ok":true,"ranking":[{"id":7,"titulo":"Tema A","artista":"Uno","votos":3},
                {"id":8,"titulo":"Tema B","artista":"Dos","votos":0},{"id":9,"titulo":"Tema C","artista":"Tres","votos":5}]}""",
        )
        val act = abrir()
        pulsar(act, "DISCS")
        assertTrue(esperarQue(act) { hayTexto(act, "ROOM VOTE · 8") })
        // Entries keep the server's order rather than vote order, and the zero-vote entry is left
        // out. The 8 in the heading matches 3+0+5.
        assertTrue(hayTexto(act, "1. Tema A — Uno  (3)") && hayTexto(act, "2. Tema C — Tres  (5)") && !hayTexto(act, "Tema B"))
        assertTrue(esperarQue(act) { textos(act).isNotEmpty() && "QR" in descripciones(act) })
        ServidorPrueba.responder("votacion-sala.example/api/colmena/jukebox", """{"ok":false}""")
        // Moves the main looper clock 61 seconds ahead so a further jukebox request falls due,
        // this time answered with ok false.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(esperarQue(act) { ServidorPrueba.pedidos.count { it.startsWith("votacion-sala.example/api/colmena/jukebox") } >= 2 })
        avanzar(act, 500)
        // After the ok false reply, the earlier ranking stays on screen unchanged.
        assertTrue(hayTexto(act, "ROOM VOTE · 8") && hayTexto(act, "2. Tema C — Tres  (5)"))
    }
}
