/*
 * Stand-in for the PC host, the jukebox program the TV remotes (a host program: not rebuilt here).
 * It serves, on the address it is given, HTTP on 8443 and MOQT over UDP on 8445 as the TV uses them:
 * the tracks, lyrics, covers, channels and version of a data folder, a short WAV stream, and a play
 * state that the TV's commands change and that it reports as telemetry. It prints each command.
 * Run by hand: main(carpetaDeDatos, direccion); tests start it in-process on loopback.
 */
package ar.belnoren.lavitrola.pc

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.SocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.sin
import org.json.JSONArray
import org.json.JSONObject

class PcVitrolaStandIn(
    private val datos: File,
    private val direccion: String = "127.0.0.1",
    private val puertoHttp: Int = 8443,
    private val puertoUdp: Int = 8445,
) {
    /** Cada comando recibido (JSON) y cada pedido HTTP (ruta con su consulta), en orden. */
    val comandos = CopyOnWriteArrayList<String>()
    val pedidos = CopyOnWriteArrayList<String>()
    /** Paleta que la telemetría anuncia (objeto JSON), o null; arranca con paleta.json si existe. */
    @Volatile var paletaJson: String? = File(datos, "paleta.json").takeIf { it.exists() }?.readText()

    @Volatile var reproduciendo = false
        private set
    @Volatile var pistaId = 0L
        private set
    @Volatile var canalTubo = ""
        private set
    @Volatile var presetEq = ""
        private set
    private var posicionBase = 0f
    private var desdeMs = 0L
    private var audioSalon = false

    private val pistas: JSONArray get() = JSONObject(File(datos, "pistas.json").readText()).getJSONArray("pistas")
    private val suscriptores = CopyOnWriteArrayList<SocketAddress>()
    private var http: HttpServer? = null
    private var udp: DatagramSocket? = null
    @Volatile private var activo = false
    private var grupo = 0

    fun iniciar(): PcVitrolaStandIn {
        activo = true
        udp = DatagramSocket(InetSocketAddress(direccion, puertoUdp))
        http = HttpServer.create(InetSocketAddress(direccion, puertoHttp), 16).apply {
            createContext("/") { atender(it) }
            executor = java.util.concurrent.Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
            start()
        }
        hilo { escucharUdp() }
        hilo {
            while (activo) {
                val paquete = paqueteMoqt(telemetria().toString().toByteArray())
                suscriptores.forEach { destino -> runCatching { udp?.send(DatagramPacket(paquete, paquete.size, destino)) } }
                Thread.sleep(250)
            }
        }
        return this
    }

    fun detener() {
        activo = false
        http?.stop(0)
        udp?.close()
    }

    private fun hilo(cuerpo: () -> Unit) = Thread { runCatching(cuerpo) }.apply { isDaemon = true }.start()

    @Synchronized
    fun posicion(): Float {
        val dur = pistaActual()?.optDouble("duracion_segundos", 0.0)?.toFloat() ?: 0f
        val pos = posicionBase + if (reproduciendo) (System.currentTimeMillis() - desdeMs) / 1000f else 0f
        return if (dur > 0) pos.coerceAtMost(dur) else pos
    }

    private fun pistaActual(): JSONObject? =
        (0 until pistas.length()).map { pistas.getJSONObject(it) }.firstOrNull { it.optLong("db_id") == pistaId }

    private fun telemetria(): JSONObject {
        val t = posicion()
        val nivel = if (reproduciendo) 0.55f + 0.3f * sin(t * 3f) else 0f
        return JSONObject()
            .put("p", reproduciendo).put("t", t.toDouble())
            .put("d", pistaActual()?.optDouble("duracion_segundos", 0.0) ?: 0.0)
            .put("pl", nivel.toDouble()).put("pr", (nivel * 0.9f).toDouble())
            .put("sr", 96000).put("b", 24).put("id", pistaId)
            .apply { paletaJson?.let { put("paleta", JSONObject(it)) } }
    }

    @Synchronized
    fun aplicarComando(json: JSONObject) {
        comandos.add(json.toString())
        println("PC stand-in: comando $json")
        when (json.optString("accion")) {
            "reproducir" -> {
                pistaId = json.optLong("id")
                posicionBase = 0f
                desdeMs = System.currentTimeMillis()
                reproduciendo = true
            }
            "transporte" -> {
                val pos = posicion()
                val lista = (0 until pistas.length()).map { pistas.getJSONObject(it).optLong("db_id") }
                val i = lista.indexOf(pistaId)
                when (json.optString("tecla")) {
                    "PLAY" -> reproduciendo = pistaId != 0L
                    "PAUSE" -> { posicionBase = pos; reproduciendo = false }
                    "STOP" -> { posicionBase = 0f; reproduciendo = false }
                    "NEXT" -> if (lista.isNotEmpty()) { pistaId = lista[(i + 1).mod(lista.size)]; posicionBase = 0f }
                    "PREV" -> if (lista.isNotEmpty()) { pistaId = lista[(i - 1).mod(lista.size)]; posicionBase = 0f }
                }
                desdeMs = System.currentTimeMillis()
            }
            "canal" -> canalTubo = json.optString("id")
            "audio_salon" -> audioSalon = json.optBoolean("flac")
            "control_ui_remoto" -> if (json.optString("tipo") == "eq_preset") presetEq = json.optString("preset")
        }
    }

    private fun escucharUdp() {
        val buf = ByteArray(4096)
        while (activo) {
            val p = DatagramPacket(buf, buf.size)
            udp!!.receive(p)
            val texto = String(buf, 0, p.length)
            if (texto == "PING") {
                val ok = "MOQT_OK".toByteArray()
                udp!!.send(DatagramPacket(ok, ok.size, p.socketAddress))
                suscriptores.addIfAbsent(p.socketAddress)
            } else if (p.length >= 24 && texto.startsWith("MOQT") && buf[5] == 2.toByte()) {
                val largo = ByteBuffer.wrap(buf, 22, 2).order(ByteOrder.LITTLE_ENDIAN).short.toInt() and 0xFFFF
                runCatching { aplicarComando(JSONObject(String(buf, 24, minOf(largo, p.length - 24)))) }
            }
        }
    }

    private fun paqueteMoqt(carga: ByteArray): ByteArray =
        ByteBuffer.allocate(24 + carga.size).order(ByteOrder.LITTLE_ENDIAN)
            .put("MOQT".toByteArray()).put(1).put(1).putInt(grupo++).putInt(0)
            .putLong(System.currentTimeMillis() * 1000).putShort(carga.size.toShort()).put(carga).array()

    private fun atender(ex: HttpExchange) {
        val ruta = ex.requestURI.path
        val consulta = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        pedidos.add(ex.requestURI.toString())
        val cuerpo = ex.requestBody.readBytes()
        fun responder(codigo: Int, bytes: ByteArray, tipo: String = "application/json; charset=utf-8") {
            ex.responseHeaders.add("Content-Type", tipo)
            ex.sendResponseHeaders(codigo, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        fun archivo(nombre: String, tipo: String = "application/json; charset=utf-8") =
            File(datos, nombre).let { if (it.isFile) responder(200, it.readBytes(), tipo) else responder(404, ByteArray(0)) }
        when (ruta) {
            "/api/pistas" -> archivo("pistas.json")
            "/api/tubo/canales" -> archivo("canales.json")
            "/api/tubo/estado" -> responder(200, "canal=$canalTubo audio_salon=$audioSalon".toByteArray(), "text/plain; charset=utf-8")
            "/api/tubo/comando", "/api/comando" -> {
                aplicarComando(JSONObject(String(cuerpo)))
                responder(200, "{\"ok\":true}".toByteArray())
            }
            "/api/caratula" -> archivo("caratulas/${consulta["id"]}.png", "image/png")
            "/api/letra" -> File(datos, "letras").listFiles().orEmpty().firstOrNull { it.nameWithoutExtension == consulta["id"] }
                ?.let { responder(200, it.readBytes(), "text/plain; charset=utf-8") } ?: responder(404, ByteArray(0))
            "/api/telemetria" -> responder(200, telemetria().toString().toByteArray())
            "/api/tv/registrar" -> responder(200, "{\"ok\":true}".toByteArray())
            "/api/version_ecosistema" -> archivo("version.json")
            "/api/apk" -> archivo("actualizacion.apk", "application/vnd.android.package-archive")
            "/api/stream_tv.wav" -> transmitirWav(ex)
            else -> responder(404, ByteArray(0))
        }
    }

    /** Unos 20 s de un La 440 Hz en PCM16 estéreo a 48 kHz tras su cabecera WAV de 44 bytes, a tiempo real. */
    private fun transmitirWav(ex: HttpExchange) {
        val bloque = 4800 * 4
        val cabecera = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(-1).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(2).putInt(48000).putInt(48000 * 4).putShort(4).putShort(16)
            .put("data".toByteArray()).putInt(-1).array()
        val audio = ByteBuffer.allocate(bloque).order(ByteOrder.LITTLE_ENDIAN)
        repeat(4800) { i ->
            val v = (sin(2 * Math.PI * 440 * i / 48000) * 8000).toInt().toShort()
            audio.putShort(v).putShort(v)
        }
        ex.responseHeaders.add("Content-Type", "audio/wav")
        ex.sendResponseHeaders(200, 0)
        runCatching {
            ex.responseBody.use { salida ->
                salida.write(cabecera)
                repeat(200) {
                    // En dos trozos de largo impar, como los corta la red: no caen en bordes de cuadro.
                    salida.write(audio.array(), 0, 9601)
                    salida.flush()
                    salida.write(audio.array(), 9601, bloque - 9601)
                    salida.flush()
                    Thread.sleep(100)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val pc = PcVitrolaStandIn(File(args.getOrElse(0) { "stubs/pc-datos" }), args.getOrElse(1) { "127.0.0.1" }).iniciar()
            println("PC stand-in: HTTP ${pc.direccion}:${pc.puertoHttp}, MOQT UDP ${pc.direccion}:${pc.puertoUdp}")
        }
    }
}
