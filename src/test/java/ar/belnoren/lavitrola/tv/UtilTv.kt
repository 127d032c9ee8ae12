package ar.belnoren.lavitrola.tv

import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions.GetTextLayoutResult
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.time.Duration
import org.jetbrains.skia.EncodedImageFormat
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import androidx.compose.ui.ExperimentalComposeUiApi
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Guarda el host de la PC (como lo haría el usuario) y levanta MainActivity en Robolectric. */
fun iniciarApp(host: String? = "127.0.0.1"): ActivityController<MainActivity> {
    if (host != null) RuntimeEnvironment.getApplication()
        .getSharedPreferences("vitrola_tv", Context.MODE_PRIVATE).edit().putString("host_pc", host).commit()
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { avanzar(it.get(), 300) }
}

/** Deja correr el looper principal (y el tiempo de Compose) unos ms, en pasos reales cortos. */
fun avanzar(act: MainActivity, ms: Long) {
    var resta = ms
    while (resta > 0) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        resta -= 50
    }
    act.escena?.render(android.os.SystemClock.uptimeMillis() * 1_000_000)
}

/** Espera hasta ~timeoutMs de tiempo de la app a que se cumpla la condición. */
fun esperarQue(act: MainActivity, timeoutMs: Long = 20000, condicion: () -> Boolean): Boolean {
    var resta = timeoutMs
    while (resta > 0) {
        avanzar(act, 100)
        if (condicion()) return true
        resta -= 100
    }
    return false
}

@OptIn(ExperimentalComposeUiApi::class)
private fun nodos(act: MainActivity, fusionados: Boolean): List<SemanticsNode> {
    fun todos(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { todos(it) }
    return act.escena!!.semanticsOwners.flatMap { todos(if (fusionados) it.rootSemanticsNode else it.unmergedRootSemanticsNode) }
}

/** Los textos que la pantalla muestra ahora. */
fun textos(act: MainActivity): List<String> =
    nodos(act, false).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

fun descripciones(act: MainActivity): List<String> =
    nodos(act, false).flatMap { n -> n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }

/** Los textos del control que tiene el foco del D-pad. */
fun enfocado(act: MainActivity): List<String> = nodos(act, true).filter { it.config.getOrNull(SemanticsProperties.Focused) == true }
    .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

fun hayTexto(act: MainActivity, parte: String) = textos(act).any { parte in it }

/** Pulsa el control que muestra ese texto, como lo haría el centro del D-pad sobre él. */
fun pulsar(act: MainActivity, texto: String) {
    val botones = nodos(act, true).filter { it.config.getOrNull(SemanticsActions.OnClick) != null }
    fun dice(n: SemanticsNode, exacto: Boolean) = n.config.getOrNull(SemanticsProperties.Text).orEmpty()
        .any { if (exacto) it.text == texto else texto in it.text }
    val nodo = botones.firstOrNull { dice(it, true) } ?: botones.first { dice(it, false) }
    nodo.config[SemanticsActions.OnClick].action!!.invoke()
    avanzar(act, 100)
}

fun tecla(act: MainActivity, codigo: Int) {
    act.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, codigo))
    act.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, codigo))
    avanzar(act, 200)
}

fun guardarPng(act: MainActivity, nombre: String): File {
    val img = act.escena!!.render(android.os.SystemClock.uptimeMillis() * 1_000_000)
    val archivo = File("target/$nombre.png")
    archivo.parentFile.mkdirs()
    archivo.writeBytes(img.encodeToData(EncodedImageFormat.PNG)!!.bytes)
    return archivo
}

/** El estilo con que se dibuja la línea de texto que dice exactamente eso. */
fun estiloDe(act: MainActivity, texto: String): TextStyle {
    val nodo = nodos(act, false).first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == texto } }
    val resultados = mutableListOf<TextLayoutResult>()
    nodo.config[GetTextLayoutResult].action!!.invoke(resultados)
    return resultados.first().layoutInput.style
}

/**
 * Servidor HTTP de prueba en loopback. Con URL.setURLStreamHandlerFactory (una sola vez por JVM),
 * todo pedido http/https a un host que no es de loopback llega acá, como /host/ruta, y se atiende
 * con la ruta registrada para "host/ruta" (404 si no hay): las pruebas no salen de la máquina.
 */
object ServidorPrueba {
    val rutas = ConcurrentHashMap<String, (HttpExchange) -> Unit>()
    val pedidos = CopyOnWriteArrayList<String>()
    private val servidor = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 32).apply {
        createContext("/") { ex ->
            val clave = ex.requestURI.path.removePrefix("/")
            pedidos.add(clave + (ex.requestURI.rawQuery?.let { "?$it" } ?: "") + " " + String(ex.requestBody.readBytes()))
            runCatching { (rutas[clave] ?: { it.sendResponseHeaders(404, -1) })(ex) }
            ex.close()
        }
        executor = java.util.concurrent.Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
        start()
    }

    init {
        val baseHttp = URL("http://127.0.0.1/")
        URL.setURLStreamHandlerFactory { protocolo ->
            if (protocolo != "http" && protocolo != "https") null else object : URLStreamHandler() {
                override fun openConnection(u: URL): URLConnection =
                    if (u.host.startsWith("127.") || u.host == "localhost") URL(baseHttp, u.toString().replaceFirst("https:", "http:")).openConnection()
                    else URL(baseHttp, "http://127.0.0.1:${servidor.address.port}/${u.host}${u.file}").openConnection()
            }
        }
    }

    fun responder(clave: String, cuerpo: String, codigo: Int = 200, cabeceras: Map<String, String> = emptyMap()) {
        rutas[clave] = { ex ->
            cabeceras.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            val bytes = cuerpo.toByteArray()
            ex.sendResponseHeaders(codigo, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    fun reiniciar() {
        rutas.clear()
        pedidos.clear()
    }
}
