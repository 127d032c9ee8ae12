/*
 * Runs a small UDP and HTTP client for a LAN server. `iniciar` launches three IO coroutines that
 * share the `activo` flag, `hostPc` and the socket. The receive loop opens the socket, adopts any
 * sender's address as the host and answers `MOQT_OK` replies. It also parses packets that carry a
 * 24-byte little-endian header and passes telemetry JSON to the callback. The keepalive loop and
 * `enviarComandoControl` send through that same socket, so they send nothing until it exists.
 * While `audioEnTvActivo` is set, the HTTP loop streams a WAV into an `AudioTrack` that is guarded
 * by the instance lock, and `detener` tears everything down under that same lock.
 */
package ar.belnoren.lavitrola.tv

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import java.io.InputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Cliente MoQT-Local para la Vitrola PRO TV.
 * - Descubrimiento: adopta la IP de quien envía paquetes y atiende
 *   respuestas directas (`MOQT_OK`) además de paquetes MOQT del servidor.
 * - Keepalive: envía "PING" por unicast a la IP conocida y por broadcast
 *   (255.255.255.255, al /24 del host y vía cada interfaz activa).
 * - Audio TV: recibe WAV por HTTP vía un AudioTrack reutilizable.
 */
class MoqtCliente(
    @Volatile var hostPc: String = "192.168.1.50",
    private val puertoUdp: Int = 8445,
    private val alDescubrirPc: (String) -> Unit = {},
    private val alRecibirTelemetria: (TelemetriaMoqt) -> Unit = {}
) {
    // The header layout sums to `CABECERA_LEN`: 4 magic bytes, then 1 version, 1 track, 4 group, 4
    // object, 8 timestamp and 2 payload-length bytes, giving 24.
    companion object {
        const val MOQT_VERSION: Byte = 1
        const val TRACK_AUDIO: Byte = 0
        const val TRACK_TELEMETRIA: Byte = 1
        const val TRACK_COMANDO: Byte = 2
        const val CABECERA_LEN = 24
    }

    // The receive coroutine assigns this, and the keepalive and command senders read it. It is
    // null before the loop opens the socket and after the loop exits or `detener` runs, and sends
    // are silently skipped while it is null.
    private var socket: DatagramSocket? = null
    // Volatile because three IO coroutines poll it on every iteration while `iniciar` and
    // `detener` write it from other threads.
    @Volatile private var activo = false

    private var trabajoRecepcion: Job? = null
    private var trabajoAudioHttp: Job? = null
    private var trabajoKeepalive: Job? = null

    // When this is false the HTTP loop only polls every 200 ms. Clearing it ends the inner read
    // loop, which closes the current connection.
    @Volatile var audioEnTvActivo = false
    // Only touched while holding this instance's monitor: in `asegurarAudioTrack`, around `write`
    // and in `detener`.
    private var audioTrack: AudioTrack? = null

    // AudioTrack se recrea al cambiar la frecuencia de muestreo o los canales.
    private var sampleRateActualTrack = 48000
    // The read loop derives its frame size from this value. It is set before the track is built,
    // so it changes even when the build fails.
    private var canalesActualTrack = 2

    // Blank or unchanged input is ignored. The untrimmed value is compared but the trimmed one is
    // stored. If called before `iniciar`, the immediate keepalive sends nothing because the socket
    // is still null.
    fun actualizarHost(nuevoHost: String) {
        if (nuevoHost.isNotBlank() && nuevoHost != hostPc) {
            hostPc = nuevoHost.trim()
            // Probar de inmediato en vez de esperar al próximo tick del keepalive.
            CoroutineScope(Dispatchers.IO).launch { enviarKeepalive() }
        }
    }

    // Each field is filled from a short JSON key, with a default when the key is missing.
    // `bandasFft` is empty when there is no "fft" array.
    data class TelemetriaMoqt(
        val reproduciendo: Boolean,
        val tiempoActualSec: Float,
        val duracionTotalSec: Float,
        val picoL: Float,
        val picoR: Float,
        val sampleRate: Int,
        val bitDepth: Int,
        val pistaId: Long,
        val bandasFft: FloatArray
    )

    // A second call while running returns at once. All three jobs belong to the caller's scope, so
    // cancelling that scope also stops them.
    fun iniciar(scope: CoroutineScope) {
        if (activo) return
        activo = true

        // Inicia el bucle de escucha UDP con broadcast habilitado (descubrimiento)
        trabajoRecepcion = scope.launch(Dispatchers.IO) {
            try {
                // The socket is unbound, so it gets an ephemeral port, and server replies to its
                // PINGs come back to that port.
                val sock = DatagramSocket().apply { broadcast = true }
                socket = sock
                val buf = ByteArray(2048)
                // The keepalive loop may tick before this socket is assigned and send nothing, so
                // the first PING is sent here.
                enviarKeepalive()
                while (isActive && activo) {
                    val paquete = DatagramPacket(buf, buf.size)
                    // Cancelling the coroutine does not interrupt this blocking `receive`. The
                    // loop really ends when `detener` closes the socket, which throws and lands in
                    // the `finally` block.
                    sock.receive(paquete)

                    val remitente = paquete.address?.hostAddress
                    // Any non-loopback sender replaces `hostPc`, and the callback only fires on a
                    // change. A throwing callback is swallowed so the loop keeps receiving.
                    if (!remitente.isNullOrBlank() && remitente != "127.0.0.1" && hostPc != remitente) {
                        // Adoptar la IP del remitente como host del servidor.
                        hostPc = remitente
                        try { alDescubrirPc(remitente) } catch (_: Exception) {}
                    }

                    // Respuesta directa del servidor al PING ("MOQT_OK").
                    if (paquete.length >= 7) {
                        // Only the first 7 bytes are compared, so a longer packet that starts with
                        // `MOQT_OK` also matches. Such packets fire the callback even when the
                        // host is unchanged and skip MOQT parsing.
                        val texto = String(buf, 0, 7)
                        if (texto == "MOQT_OK") {
                            val ip = paquete.address?.hostAddress
                            if (!ip.isNullOrBlank()) {
                                try { alDescubrirPc(ip) } catch (_: Exception) {}
                                continue
                            }
                        }
                    }

                    // Paquetes de 24 bytes o más se procesan como MOQT
                    if (paquete.length >= CABECERA_LEN) {
                        // Shorter packets, such as a 4-byte echo, are ignored.
                        procesarPaqueteMoqt(buf, paquete.length)
                    }
                }
            } catch (_: Exception) {
            } finally {
                // `detener` may already have closed and cleared the socket, and the try block
                // tolerates that.
                try { socket?.close() } catch (_: Exception) {}
                socket = null
            }
        }

        // Inicia el emisor de Keepalive (cada 2500 ms)
        trabajoKeepalive = scope.launch(Dispatchers.IO) {
            // Runs every 2500 ms. Cancellation ends it during the `delay`.
            while (isActive && activo) {
                enviarKeepalive()
                delay(2500)
            }
        }

        // Bucle de stream HTTP de audio
        trabajoAudioHttp = scope.launch(Dispatchers.IO) {
            while (isActive && activo) {
                if (audioEnTvActivo && hostPc.isNotBlank()) {
                    var connection: HttpURLConnection? = null
                    try {
                        // `hostPc` is read once per connection, so a new host takes effect on the
                        // next reconnect. The HTTP port 8443 is fixed and separate from
                        // `puertoUdp`.
                        val url = URL("http://$hostPc:8443/api/stream_tv.wav?id=vitrola-tv")
                        connection = url.openConnection() as HttpURLConnection
                        connection.requestMethod = "GET"
                        connection.connectTimeout = 2500
                        connection.readTimeout = 4000

                        if (connection.responseCode == 200) {
                            connection.inputStream.use { inputStream ->

                                // Leer la cabecera WAV estándar de 44 bytes para identificar el formato de entrada
                                val headerBuf = leerExacto(inputStream, 44)
                                // The parser assumes the canonical 44-byte header, with channels
                                // at offset 22 and sample rate at offset 24, both little-endian.
                                // For example, stereo 48 kHz reads back as 2 and 48000.
                                if (headerBuf != null) {
                                    val headerByteBuffer = ByteBuffer.wrap(headerBuf).order(ByteOrder.LITTLE_ENDIAN)
                                    val streamSampleRate = headerByteBuffer.getInt(24)
                                    val streamChannels = headerByteBuffer.getShort(22).toInt()

                                    // Clamping maps 22050 Hz to 44100 and 6 channels to 2. Bit
                                    // depth is not read, and the data is always written as 16-bit
                                    // PCM.
                                    asegurarAudioTrack(
                                        streamSampleRate.coerceIn(44100, 192000),
                                        streamChannels.coerceIn(1, 2)
                                    )

                                    val buffer = ByteArray(8192)
                                    // Solo se escriben cuadros PCM16 enteros; los bytes sueltos de
                                    // una lectura pasan al frente del búfer para la siguiente.
                                    val bytesCuadro = canalesActualTrack * 2
                                    var sueltos = 0
                                    while (isActive && activo && audioEnTvActivo) {
                                        // `sueltos` is always less than `bytesCuadro`, which is at
                                        // most 4, so the requested length is never zero.
                                        val bytesLeidos = inputStream.read(buffer, sueltos, buffer.size - sueltos)
                                        // When the stream ends, the connection closes and the
                                        // outer loop reconnects at once, without a delay.
                                        if (bytesLeidos <= 0) break
                                        // For example, with stereo, `sueltos` 0 and 8191 bytes
                                        // read, `enteros` is 8188 and 3 bytes carry over. The next
                                        // read starts at offset 3.
                                        val enteros = (sueltos + bytesLeidos) / bytesCuadro * bytesCuadro
                                        sueltos = sueltos + bytesLeidos - enteros
                                        // The lock stops `detener` from releasing the track during
                                        // a write. In stream mode `write` blocks until there is
                                        // room, which paces this loop. If the track is null, the
                                        // bytes are dropped.
                                        synchronized(this@MoqtCliente) { audioTrack?.write(buffer, 0, enteros) }
                                        System.arraycopy(buffer, enteros, buffer, 0, sueltos)
                                    }
                                }
                            }
                        } else {
                            // Respuesta distinta de 200: esperar antes de reintentar.
                            delay(800)
                        }
                    } catch (_: Exception) {
                        delay(800)  // Reintento silencioso tras un error de red
                    } finally {
                        try { connection?.disconnect() } catch (_: Exception) {}
                    }
                } else {
                    delay(200)
                }
            }
        }
    }

    // Repeats reads until `len` bytes have arrived. Returns null if the stream ends first.
    private fun leerExacto(input: InputStream, len: Int): ByteArray? {
        val buffer = ByteArray(len)
        var total = 0
        while (total < len) {
            val r = input.read(buffer, total, len - total)
            if (r <= 0) return null
            total += r
        }
        return buffer
    }

    /**
     * Crea/recrea el AudioTrack según la frecuencia de muestreo y los canales
     * del WAV que manda el servidor. El hilo de audio lo crea y escribe, y detener()
     * lo libera desde otro: los tres pasos van bajo el mismo candado.
     */
    @Synchronized
    private fun asegurarAudioTrack(sampleRate: Int, canales: Int) {
        // `detener` clears `activo` under this same lock, so a header parsed after stopping cannot
        // create a track that nothing would release.
        if (!activo) return
        val track = audioTrack
        // A reconnect with the same format, such as 48000 Hz stereo again, keeps the existing
        // track playing.
        if (track != null && sampleRateActualTrack == sampleRate && canalesActualTrack == canales) return
        try {
            track?.stop()
            track?.release()
        } catch (_: Exception) {}
        audioTrack = null
        inicializarAudioTrack(sampleRate, canales)
    }

    private fun inicializarAudioTrack(sampleRate: Int = 48000, canales: Int = 2) {
        try {
            sampleRateActualTrack = sampleRate
            canalesActualTrack = canales
            val channelMask = if (canales == 1) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO
            val minBuffer = AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT)
            // Buffer de al menos 3 veces el mínimo del sistema y no menos de ~100 ms
            // de audio estéreo de 16 bits.
            val bufferSafe = (minBuffer * 3).coerceAtLeast(sampleRate * 4 / 10)

            audioTrack = AudioTrack.Builder()
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
                .setAudioFormat(
                    AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(sampleRate)
                        .setChannelMask(channelMask)
                        .build()
                )
                .setBufferSizeInBytes(bufferSafe)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build()
            // Playback starts now, so later stream writes are heard as they arrive.
            audioTrack?.play()
        } catch (_: Exception) {
            // The track stays null and writes are skipped. The next connection retries the build
            // because the null check in `asegurarAudioTrack` fails.
            audioTrack = null
        }
    }

    private fun procesarPaqueteMoqt(data: ByteArray, largo: Int) {
        val buffer = ByteBuffer.wrap(data, 0, largo).order(ByteOrder.LITTLE_ENDIAN)

        // 1. Verificar la marca "MOQT" de la cabecera
        val magic = buffer.get().toInt().toChar().toString() + buffer.get().toInt().toChar().toString() +
                    buffer.get().toInt().toChar().toString() + buffer.get().toInt().toChar().toString()
        if (magic != "MOQT") return

        // Version, sequences and timestamp are read only to advance the position. Only the
        // telemetry track is acted on.
        val version = buffer.get()
        val trackId = buffer.get()
        val groupSequence = buffer.int
        val objectSequence = buffer.int
        val presentationTimestamp = buffer.long
        // Masking makes the length unsigned, in the range 0 to 65535.
        val payloadLen = buffer.short.toInt() and 0xFFFF

        val availableLen = largo - CABECERA_LEN
        // The payload is capped at what actually arrived. For example, a declared 300 bytes in a
        // 200-byte packet leaves 176 bytes, and the JSON parse then usually fails and is
        // swallowed.
        val safeLen = minOf(payloadLen, availableLen)
        if (safeLen <= 0) return

        when (trackId) {
            TRACK_TELEMETRIA -> {
                try {
                    val jsonString = String(data, CABECERA_LEN, safeLen)
                    val json = JSONObject(jsonString)

                    val reproduciendo = json.optBoolean("p", false)
                    val tiempoActual = json.optDouble("t", 0.0).toFloat()
                    val duracionTotal = json.optDouble("d", 0.0).toFloat()
                    val picoL = json.optDouble("pl", 0.0).toFloat()
                    val picoR = json.optDouble("pr", 0.0).toFloat()
                    val sampleRate = json.optInt("sr", 48000)
                    val bitDepth = json.optInt("b", 16)
                    val pistaId = json.optLong("id", 0)

                    val fftArray = json.optJSONArray("fft")
                    val bandas = FloatArray(fftArray?.length() ?: 0)
                    if (fftArray != null) {
                        for (i in 0 until fftArray.length()) {
                            bandas[i] = fftArray.optDouble(i, 0.0).toFloat()
                        }
                    }

                    alRecibirTelemetria(
                        TelemetriaMoqt(
                            reproduciendo, tiempoActual, duracionTotal,
                            picoL, picoR, sampleRate, bitDepth, pistaId, bandas
                        )
                    )
                } catch (e: Exception) {
                }
            }
        }
    }

    // Each call launches on a new scope not tied to any lifecycle. Sending through the receive
    // socket means any reply arrives on the listening port. If the socket is null, the command is
    // dropped.
    fun enviarComandoControl(comando: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val payloadBytes = comando.toByteArray(Charsets.UTF_8)
                val buffer = ByteBuffer.allocate(CABECERA_LEN + payloadBytes.size).order(ByteOrder.LITTLE_ENDIAN)

                buffer.put('M'.code.toByte())
                buffer.put('O'.code.toByte())
                buffer.put('Q'.code.toByte())
                buffer.put('T'.code.toByte())
                buffer.put(MOQT_VERSION)
                buffer.put(TRACK_COMANDO)
                // Group and object sequences are always 0. The timestamp is in microseconds,
                // derived from milliseconds times 1000.
                buffer.putInt(0)
                buffer.putInt(0)
                buffer.putLong(System.currentTimeMillis() * 1000)
                buffer.putShort(payloadBytes.size.toShort())
                buffer.put(payloadBytes)

                val paqueteEnvio = buffer.array()
                // `hostPc` is resolved again for every command.
                val direccion = InetAddress.getByName(hostPc)
                val packet = DatagramPacket(paqueteEnvio, paqueteEnvio.size, direccion, puertoUdp)
                socket?.send(packet)
            } catch (e: Exception) {
            }
        }
    }

    // Each destination has its own try block, so a failing send does not skip the ones after it.
    private fun enviarKeepalive() {
        val sock = socket ?: return
        val ping = "PING".toByteArray(Charsets.UTF_8)

        fun enviar(destino: String) {
            try {
                val addr = InetAddress.getByName(destino)
                sock.send(DatagramPacket(ping, ping.size, addr, puertoUdp))
            } catch (_: Exception) {}
        }

        // Unicast directo a la IP ya conocida
        if (hostPc.isNotBlank()) enviar(hostPc)

        // Broadcast limitado; la respuesta "MOQT_OK" la maneja el bucle de recepción.
        try {
            sock.send(DatagramPacket(ping, ping.size, InetAddress.getByName("255.255.255.255"), puertoUdp))
        } catch (_: Exception) {}

        // Broadcast dirigido al /24 del host conocido.
        val segmentos = hostPc.split(".")
        if (segmentos.size == 4) {
            try {
                sock.send(DatagramPacket(ping, ping.size, InetAddress.getByName("${segmentos[0]}.${segmentos[1]}.${segmentos[2]}.255"), puertoUdp))
            } catch (_: Exception) {}
        }

        // Broadcast por cada interfaz activa que no sea loopback.
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces != null && interfaces.hasMoreElements()) {
                val intf = interfaces.nextElement()
                if (!intf.isUp || intf.isLoopback) continue
                for (ifaceAddr in intf.interfaceAddresses) {
                    // Addresses without a broadcast address, such as IPv6 ones, are skipped.
                    val broadcast = ifaceAddr.broadcast ?: continue
                    try {
                        sock.send(DatagramPacket(ping, ping.size, broadcast, puertoUdp))
                    } catch (_: Exception) {}
                }
            }
        } catch (_: Exception) {}
    }

    // Shares the lock with `asegurarAudioTrack` and the write. `activo` is cleared first so every
    // loop and a late track creation stop. Closing the socket last unblocks `receive`. If a write
    // is blocked holding the lock, this call waits for it.
    @Synchronized
    fun detener() {
        activo = false
        trabajoRecepcion?.cancel()
        trabajoKeepalive?.cancel()
        trabajoAudioHttp?.cancel()
        try {
            audioTrack?.stop()
            audioTrack?.release()
        } catch (_: Exception) {}
        audioTrack = null
        try {
            socket?.close()
        } catch (_: Exception) {}
        socket = null
    }
}
