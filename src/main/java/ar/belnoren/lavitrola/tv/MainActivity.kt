/*
 * The activity hands Compose the whole UI and passes remote keys that nothing else handled to a
 * callback, which the app fills while it is on screen. Small blocking helpers do HTTP GET/POST and
 * TCP probes, and a parser turns lyrics into timed lines. LaVitrolaAndroidTvApp remembers all
 * state in one place and links it to the PC through MoqtCliente callbacks and a one-second HTTP
 * telemetry poll, which share aplicarTelemetria. It also runs separate loops for catalogues,
 * covers, lyrics, room ranking and update checks. The screens get plain values plus callbacks, and
 * the modoVisual state picks which single screen is composed.
 */
package ar.belnoren.lavitrola.tv

import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

// ── Actividad ─────────────────────────────────────────────────────────────────
class MainActivity : ComponentActivity() {
    /**
     * A static slot shared by every MainActivity instance: LaVitrolaAndroidTvApp writes it inside
     * DisposableEffect(Unit), and onKeyDown reads it on each key press that reaches the activity.
     */
    companion object {
        // La app la fija mientras está en pantalla; recibe las teclas del control que Compose no usó.
        var alDetectarTeclaRemota: ((Int) -> Unit)? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content lambda renders only LaVitrolaAndroidTvApp, so all state and effects live in
        // that composable rather than in the activity.
        setContent(content = contenidoMainActivity)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // With no callback set, the key goes to the default handling; otherwise every key code is
        // consumed by returning true, even codes the callback maps to nothing.
        val alDetectar = alDetectarTeclaRemota ?: return super.onKeyDown(keyCode, event)
        alDetectar(keyCode)
        return true
    }
}

// ── Colores de la paleta activa ───────────────────────────────────────────────
val colorVinotinto: Color get() = PaletaTvHolder.actual.acentoPrimario
/**
 * Each getter reads PaletaTvHolder.actual at the moment of the call, so a palette replaced by the
 * telemetry loop is picked up by the next read; ColorEsmeralda alone is a fixed value that ignores
 * the palette.
 */
val colorOro: Color get() = PaletaTvHolder.actual.acentoSecundario
val colorPanel: Color get() = PaletaTvHolder.actual.bgPanel
val colorPanelBorde: Color get() = PaletaTvHolder.actual.border
val colorTextoBlanco: Color get() = PaletaTvHolder.actual.textMain
val colorTextoGris: Color get() = PaletaTvHolder.actual.textMuted
val ColorEsmeralda = Color(0xFF2ECC71)

// ── Red ───────────────────────────────────────────────────────────────────────
/** GET bloqueante: lo que `leer` saque del cuerpo si la respuesta es 2xx; null ante cualquier otra cosa. */
private inline fun <T> httpGet(url: String, timeoutMs: Int, leer: (HttpURLConnection) -> T?): T? {
    // The connection is opened, both timeouts take the same timeoutMs, and leer runs only on a 2xx
    // status; any exception, including one thrown inside leer, turns into null.
    var conn: HttpURLConnection? = null
    return try {
        conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = timeoutMs
        conn.readTimeout = timeoutMs
        // Reading responseCode is what sends the request and waits for the status, so a 304 or 404
        // returns null without touching the body.
        if (conn.responseCode in 200..299) leer(conn) else null
    } catch (_: Exception) {
        null
    } finally {
        // The finally block runs on every path, after leer has returned, so each reader must fully
        // consume what it needs inside its lambda.
        conn?.disconnect()
    }
}

/**
 * The reader decodes the whole 2xx body as UTF-8, which is Kotlin's default for bufferedReader;
 * any failure or non-2xx status gives null.
 */
fun httpGetTexto(url: String, timeoutMs: Int): String? =
    httpGet(url, timeoutMs) { conn -> conn.inputStream.bufferedReader().use { it.readText() } }

/** POST de un JSON; la respuesta se descarta. Bloqueante: se llama fuera del hilo principal. */
fun httpPostJsonTv(url: String, json: String, timeoutMs: Int) {
    // Failures and non-2xx statuses are not reported back, so callers cannot tell whether the PC
    // received the JSON.
    var conn: HttpURLConnection? = null
    try {
        conn = URL(url).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.connectTimeout = timeoutMs
        conn.readTimeout = timeoutMs
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        // toByteArray encodes as UTF-8, which matches the charset declared in the Content-Type
        // header.
        conn.outputStream.use { it.write(json.toByteArray()) }
        // Reading the status makes the call wait for the server's reply before disconnect runs;
        // the value itself is dropped.
        conn.responseCode
    } catch (_: Exception) {
    } finally {
        conn?.disconnect()
    }
}

/**
 * BitmapFactory.decodeStream returns null for data it cannot decode, and the safe call turns that
 * into a null result instead of an exception.
 */
fun descargarBitmap(url: String, timeoutMs: Int): ImageBitmap? =
    httpGet(url, timeoutMs) { conn -> conn.inputStream.use { BitmapFactory.decodeStream(it) }?.asImageBitmap() }

/**
 * The only check is a TCP connect, and no bytes are sent. The work runs on Dispatchers.IO, so
 * main-thread callers can simply await it. An unreachable host, a refused port or a timeout all
 * give false, and use closes the socket right after a successful connect.
 */
suspend fun probarPuertoVitrola(ip: String, puerto: Int, timeoutMs: Int): Boolean = withContext(Dispatchers.IO) {
    try {
        Socket().use { it.connect(InetSocketAddress(ip, puerto), timeoutMs) }
        true
    } catch (_: Exception) {
        false
    }
}

// ── Letras ────────────────────────────────────────────────────────────────────
data class LineaLrcTv(val t: Float, val texto: String)

/**
 * Matches tags such as [1:05.5]: group 1 holds the minutes and group 2 the seconds with an
 * optional fraction, so that tag is 1*60 + 5.5 = 65.5 s. Bracketed text that does not fit this
 * shape stays in the line.
 */
private val etiquetaLrc = Regex("""\[(\d+):(\d+(?:\.\d+)?)]""")

/** JSON {"lineas":[{"t","texto"}]}, si no LRC [mm:ss.xx], si no líneas simples repartidas en la duración. */
fun parsearLetraJsonOLrc(texto: String?, duracionSeg: Float): List<LineaLrcTv> {
    /**
     * Null, empty or whitespace-only input yields an empty list before any parsing is tried.
     */
    if (texto.isNullOrBlank()) return emptyList()
    try {
        // A string that is not a JSON object makes the constructor throw, and the catch falls
        // through to LRC parsing. A JSON object without a lineas array, or with a non-object
        // element, also ends up in the text paths.
        val arr = JSONObject(texto).optJSONArray("lineas")
        if (arr != null) {
            return (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // A missing t becomes 0 and a missing texto becomes an empty string, so incomplete
                // entries are kept; sortedBy then orders the result by time.
                LineaLrcTv(o.optDouble("t", 0.0).toFloat(), o.optString("texto", ""))
            }.sortedBy { it.t }
        }
    } catch (_: Exception) {
    }
    /**
     * Blank lines are dropped before both the LRC path and the even-spread path, so they never
     * take a time slot.
     */
    val lineas = texto.lines().map { it.trim() }.filter { it.isNotEmpty() }
    /**
     * A line may carry several tags, e.g. [00:10][00:40]Chorus: every tag is stripped to get the
     * text, and each tag yields its own entry, so that text appears at 10 s and at 40 s. The inner
     * texto shadows the parameter.
     */
    val conTiempo = lineas.flatMap { linea ->
        val texto = etiquetaLrc.replace(linea, "").trim()
        etiquetaLrc.findAll(linea).map { m ->
            LineaLrcTv(m.groupValues[1].toInt() * 60 + m.groupValues[2].toFloat(), texto)
        }.toList()
    }
    /**
     * As soon as any tag is found, lines with no tags contribute nothing and are lost from the
     * result.
     */
    if (conTiempo.isNotEmpty()) return conTiempo.sortedBy { it.t }
    /**
     * The fallback spreads lines evenly from 0: four lines over 200 s start at 0, 50, 100 and 150
     * s. A duracionSeg of 0 puts every line at t = 0.
     */
    return lineas.mapIndexed { i, linea -> LineaLrcTv(duracionSeg * i / lineas.size, linea) }
}

// ── Controles D-pad ───────────────────────────────────────────────────────────
fun setFocoFila(focoFila: MutableState<Boolean>, enfocada: Boolean) {
    focoFila.value = enfocada
}

/**
 * A focusable, clickable pill for D-pad use. Focus state is local to the button and comes from
 * EnfoqueListener. When colours are chosen, focus wins over activo.
 */
@Composable
fun BotonDpadTv(
    texto: String,
    activo: Boolean,
    anchoCompleto: Boolean = false,
    compacto: Boolean = false,
    alPresionar: () -> Unit,
) {
    // remember keeps the focus flag across recompositions of this one button; it starts unfocused.
    val enfocada = remember { mutableStateOf(false) }
    // Background priority is focused, then activo, then plain panel. onFocusChanged sits before
    // clickable so that it observes the focus of the focusable node that clickable adds after it.
    Box(
        modifier = (if (anchoCompleto) Modifier.fillMaxWidth() else Modifier)
            .clip(RoundedCornerShape(10.dp))
            .background(
                when {
                    enfocada.value -> colorVinotinto
                    activo -> PaletaTvHolder.actual.bgElevated
                    else -> colorPanel
                }
            )
            .border(
                width = if (enfocada.value) 2.dp else 1.dp,
                color = if (enfocada.value || activo) colorOro else colorPanelBorde,
                shape = RoundedCornerShape(10.dp),
            )
            .onFocusChanged(EnfoqueListener(enfocada))
            .clickable(onClick = alPresionar)
            .padding(horizontal = 14.dp, vertical = if (compacto) 7.dp else 11.dp),
    ) {
        // The secondary accent marks an active but unfocused button. A single line with ellipsis
        // keeps long labels from growing the button.
        Text(
            text = texto,
            color = if (activo && !enfocada.value) colorOro else colorTextoBlanco,
            fontSize = if (compacto) 13.sp else 15.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
fun BotonSeccionTopTv(modo: ModoVisualTv, seleccionado: Boolean, onClick: () -> Unit) {
    // The label comes from I18nTv for the mode, and the button is drawn as active when that mode
    // is selected.
    BotonDpadTv(texto = I18nTv.etiquetaModo(modo), activo = seleccionado, compacto = true, alPresionar = onClick)
}

// ── Pasos de la app que reciben estados de Compose ────────────────────────────
fun sintonizarCanalTubo(
    coroutineScope: CoroutineScope,
    canalActual: MutableState<CanalTuboTv?>,
    estadoSenal: MutableState<String>,
    reproductorTubo: MutableState<ExoPlayer?>,
    hostPc: MutableState<String>,
    ultimaInteraccionMs: MutableLongState,
    canal: CanalTuboTv,
) {
    // The channel becomes current and old signal text is cleared before playback restarts, so
    // stale messages vanish at once.
    canalActual.value = canal
    estadoSenal.value = ""
    // This counts as a user interaction, the same as a remote key press does.
    ultimaInteraccionMs.longValue = System.currentTimeMillis()
    // If no player exists yet (it is null until PantallaTuboTv's effect builds one), only state
    // and the PC are updated. Otherwise stop drops the old stream before the new item is prepared
    // and played.
    reproductorTubo.value?.apply {
        stop()
        setMediaItem(MediaItem.fromUri(canal.streamUrl))
        prepare()
        play()
    }
    // The PC is told about the new channel on Dispatchers.IO. It receives the hostPc state object
    // rather than the current host string.
    coroutineScope.launch(Dispatchers.IO) { enviarCanalTuboTv(canal, hostPc) }
}

fun instalarActualizacionOta(
    coroutineScope: CoroutineScope,
    infoOta: MutableState<InfoActualizacionOtaTv?>,
    descargandoOta: MutableState<Boolean>,
    context: Context,
    progresoOta: MutableState<Int>,
    errorOta: MutableState<String>,
) {
    // Nothing happens when no update info is known.
    val info = infoOta.value ?: return
    // The progress flag goes on and any old error is cleared before the download starts, so the
    // panel shows the new attempt immediately.
    descargandoOta.value = true
    errorOta.value = ""
    // The work runs in the composable's scope, and progress and errors come back through callbacks
    // that write Compose state.
    coroutineScope.launch {
        ActualizadorOtaTv.descargarEInstalarApk(
            context,
            info.urlApk,
            alProgreso = { progresoOta.value = it },
            alError = { errorOta.value = it },
        )
        // The flag is cleared only after descargarEInstalarApk returns, whether or not it reported
        // an error through alError.
        descargandoOta.value = false
    }
}

/** Busca la PC en el /24 del host actual, de a lotes, y aplica lo hallado. */
fun escanearRedLocal(
    coroutineScope: CoroutineScope,
    buscandoPc: MutableState<Boolean>,
    prefs: SharedPreferences,
    clienteMoqt: MoqtCliente,
    hostPc: MutableState<String>,
    conectadoPc: MutableState<Boolean>,
) {
    // Overlapping scans are prevented: while one runs, another call returns at once. The check and
    // the flag both happen on the caller's thread before anything is launched.
    if (buscandoPc.value) return
    buscandoPc.value = true
    // The prefix is everything before the last dot, so a host a.b.c.d gives a.b.c. A host with no
    // dot is kept whole.
    val prefijo = hostPc.value.substringBeforeLast('.')
    coroutineScope.launch(Dispatchers.IO) {
        // Hosts 1 to 254 split into 8 batches of 32, the last holding 30 (254 − 7×32). Batches run
        // in order, and the first non-null result from escanearLote stops the search, so later
        // batches are never probed.
        val encontrada = (1..254).chunked(32).firstNotNullOfOrNull { lote -> escanearLote(lote, prefijo) }
        // The apply step moves back to Dispatchers.Main because it writes Compose state; the
        // wrapper is built and invoked in one expression.
        withContext(Dispatchers.Main) {
            AplicarEscaneoRedLocal(encontrada, prefs, clienteMoqt, buscandoPc, hostPc, conectadoPc)(this)
        }
    }
}

/** Arranca el cliente MOQT; si el host guardado no responde, busca la PC en la red. */
fun iniciarEnlacePc(
    clienteMoqt: MoqtCliente,
    coroutineScope: CoroutineScope,
    buscandoPc: MutableState<Boolean>,
    prefs: SharedPreferences,
    hostPc: MutableState<String>,
    conectadoPc: MutableState<Boolean>,
    disposableEffectScope: DisposableEffectScope,
): DisposableEffectResult {
    // The client starts before the probe and runs whatever the probe finds.
    clienteMoqt.iniciar(coroutineScope)
    coroutineScope.launch {
        // A scan starts only if the saved host does not accept a TCP connection on port 8443
        // within 800 ms and nothing has marked the PC connected. conectadoPc is read after the
        // probe, so a connection made during the probe skips the scan.
        if (!probarPuertoVitrola(hostPc.value, 8443, 800) && !conectadoPc.value) {
            // The call goes through the EscanearRedLocal wrapper, so the buscandoPc guard against
            // overlapping scans applies here too.
            EscanearRedLocal(coroutineScope, buscandoPc, prefs, clienteMoqt, hostPc, conectadoPc)()
        }
    }
    // This is handed back to DisposableEffect, which runs it when the effect's key changes or the
    // app leaves composition.
    return MoqtDetenerDisposableEffect(clienteMoqt)
}

/**
 * The short JSON keys are passed in constructor order. Missing keys fall back to false or 0, and
 * the last argument is always an empty FloatArray.
 */
private fun telemetriaDesdeJson(json: JSONObject) = MoqtCliente.TelemetriaMoqt(
    json.optBoolean("p", false), json.optDouble("t", 0.0).toFloat(), json.optDouble("d", 0.0).toFloat(),
    json.optDouble("pl", 0.0).toFloat(), json.optDouble("pr", 0.0).toFloat(),
    json.optInt("sr", 0), json.optInt("b", 0), json.optLong("id", 0), FloatArray(0),
)

/**
 * Each preset holds 10 values, and the equalizer screen draws one bar per value. PLANO comes first
 * and supplies the initial bands. Names serve as lazy-list keys, so they must be unique.
 */
private val presetsEcualizadorTv = listOf(
    "PLANO" to List(10) { 0f },
    "ROCK" to listOf(5f, 4f, 2f, -1f, -2f, -1f, 2f, 4f, 5f, 5f),
    "POP" to listOf(-1f, 1f, 3f, 4f, 3f, 0f, -1f, -1f, 1f, 2f),
    "JAZZ" to listOf(3f, 2f, 0f, 2f, -2f, -2f, 0f, 2f, 3f, 4f),
    "CLÁSICA" to listOf(4f, 3f, 2f, 1f, -1f, -1f, 0f, 2f, 3f, 4f),
    "VOCAL" to listOf(-2f, -1f, 0f, 3f, 5f, 5f, 3f, 1f, 0f, -1f),
)

/**
 * Seconds are truncated to whole numbers: 125.9 gives 2:05. Minutes are not capped, so 3700 gives
 * 61:40.
 */
private fun mmss(seg: Float): String = "%d:%02d".format(seg.toInt() / 60, seg.toInt() % 60)

// ── La app ────────────────────────────────────────────────────────────────────
@Composable
fun LaVitrolaAndroidTvApp() {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    // One private preferences file holds the client id, language, palette, host and room keys used
    // below.
    val prefs = remember { context.getSharedPreferences("vitrola_tv", Context.MODE_PRIVATE) }
    // The id is generated on first launch and saved, so later launches read the same value;
    // remember keeps it fixed across recompositions.
    val tvClientId = remember {
        prefs.getString("tv_client_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("tv_client_id", it).apply() }
    }
    // A remember without a key runs once when the app enters composition, before any UI below
    // reads I18nTv or the palette. A missing or unknown language code falls back to AUTO.
    remember {
        I18nTv.preferencia = IdiomaTv.entries.firstOrNull { it.codigo == prefs.getString("idioma", null) } ?: IdiomaTv.AUTO
        PaletaTvHolder.actual = parsearPaletaTvJson(prefs.getString("paleta_json", null))
    }

    val modoVisual = remember { mutableStateOf(ModoVisualTv.EL_TUBO) }
    val pantallaCompletaTubo = remember { mutableStateOf(false) }
    // This records the time of the last user action; remote keys and tuning update it, and the top
    // bar receives it.
    val ultimaInteraccionMs = remember { mutableLongStateOf(System.currentTimeMillis()) }

    // Enlace con la PC y su telemetría
    val hostPc = remember { mutableStateOf(prefs.getString("host_pc", null) ?: "192.168.1.50") }
    // It starts false on every launch even when a host is saved; iniciarEnlacePc decides whether
    // to scan.
    val conectadoPc = remember { mutableStateOf(false) }
    val buscandoPc = remember { mutableStateOf(false) }
    val reproduciendo = remember { mutableStateOf(false) }
    val tiempoSeg = remember { mutableFloatStateOf(0f) }
    val duracionSeg = remember { mutableFloatStateOf(0f) }
    val picoL = remember { mutableFloatStateOf(0f) }
    val picoR = remember { mutableFloatStateOf(0f) }
    // These are placeholders shown until the first telemetry overwrites them.
    val dacSr = remember { mutableIntStateOf(48000) }
    val dacBits = remember { mutableIntStateOf(16) }
    val pistaActivaId = remember { mutableLongStateOf(0L) }
    val audioEnTv = remember { mutableStateOf(false) }

    // EL TUBO y RADIO
    val canalesTubo = remember { mutableStateOf(CatalogoAutonomoTv.canalesElTuboCurados) }
    // Both lists start from the bundled curated catalogue, and the live catalogue may replace them
    // later.
    val radios = remember { mutableStateOf(CatalogoAutonomoTv.radiosCuradas) }
    val catSeleccionada = remember { mutableStateOf("") }
    val canalActual = remember { mutableStateOf<CanalTuboTv?>(null) }
    val estadoSenal = remember { mutableStateOf("") }
    val estadoTuboPc = remember { mutableStateOf("") }
    val audioSalon = remember { mutableStateOf(false) }
    val reproductorTubo = remember { mutableStateOf<ExoPlayer?>(null) }
    val emisoraActiva = remember { mutableStateOf<EmisoraRadioTv?>(null) }
    val radioMensajeIcy = remember { mutableStateOf("") }
    val radioAvisoFalla = remember { mutableStateOf("") }
    val radioReproduciendo = remember { mutableStateOf(false) }

    // DISCOTECA, KARAOKE, ECUALIZADOR
    val catalogoPistas = remember { mutableStateOf<List<PistaVitrolaTv>>(emptyList()) }
    // -1 means no track index is known yet, so no row matches it.
    val pistaIdx = remember { mutableIntStateOf(-1) }
    val caratulaBitmap = remember { mutableStateOf<ImageBitmap?>(null) }
    val lineasLrc = remember { mutableStateOf<List<LineaLrcTv>>(emptyList()) }
    val presetActivo = remember { mutableStateOf("PLANO") }
    // The bands start as PLANO's values, which matches presetActivo's initial name.
    val bandasEq = remember { mutableStateOf(presetsEcualizadorTv.first().second) }

    // Actualización y votación de la sala
    val infoOta = remember { mutableStateOf<InfoActualizacionOtaTv?>(null) }
    // The postpone button sets this to false; the update panel is drawn only while it is true.
    val mostrarOta = remember { mutableStateOf(true) }
    val descargandoOta = remember { mutableStateOf(false) }
    val progresoOta = remember { mutableStateOf(0) }
    val errorOta = remember { mutableStateOf("") }
    // With no saved room, this TV's client id serves as the room id.
    val salaJukebox = remember { mutableStateOf(prefs.getString("sala_jukebox", null) ?: tvClientId) }
    val urlQrCargada = remember { mutableStateOf("") }
    val qrVotacionBitmap = remember { mutableStateOf<ImageBitmap?>(null) }
    val hayInternetQr = remember { mutableStateOf(false) }
    val rankingSala = remember { mutableStateOf<List<ItemRankingVotoTv>>(emptyList()) }
    val totalVotosSala = remember { mutableIntStateOf(0) }

    // Both telemetry paths, the MOQT callback and the HTTP poll, go through here, so they update
    // the same state in the same way. A pistaId of 0 or less leaves the track untouched. A
    // positive id also syncs pistaIdx when the catalogue has it, e.g. id 42 on a track with idx 7
    // sets pistaIdx to 7.
    val aplicarTelemetria: suspend (MoqtCliente.TelemetriaMoqt) -> Unit = { telem ->
        actualizarTelemetria(telem, conectadoPc, reproduciendo, tiempoSeg, duracionSeg, picoL, picoR, dacSr, dacBits)
        if (telem.pistaId > 0) {
            pistaActivaId.longValue = telem.pistaId
            catalogoPistas.value.firstOrNull { it.dbId == telem.pistaId }?.let { pistaIdx.intValue = it.idx }
        }
    }
    // The client is built once and captures hostPc's value at that moment; a scan later reaches it
    // through actualizarHost. Each callback launches on Dispatchers.Main before touching state.
    val clienteMoqt = remember {
        MoqtCliente(
            hostPc = hostPc.value,
            alDescubrirPc = { ip -> scope.launch(Dispatchers.Main) { conectarHostPc(ip, prefs, hostPc, conectadoPc) } },
            alRecibirTelemetria = { telem -> scope.launch(Dispatchers.Main) { aplicarTelemetria(telem) } },
        )
    }
    // A new wrapper is made on each recomposition, but every instance holds the same remembered
    // state objects, so they all act alike.
    val buscarPc = EscanearRedLocal(scope, buscandoPc, prefs, clienteMoqt, hostPc, conectadoPc)
    // Transport keys become a small JSON control command, e.g. NEXT sends
    // {"accion":"transporte","tecla":"NEXT"}.
    val enviarTransporte = { tecla: IconoTransporteTv ->
        clienteMoqt.enviarComandoControl("{\"accion\":\"transporte\",\"tecla\":\"${tecla.name}\"}")
    }

    // The key is the remembered client, which never changes, so the PC link starts once on
    // entering composition and is torn down on leaving.
    DisposableEffect(clienteMoqt) {
        IniciarEnlacePc(clienteMoqt, scope, buscandoPc, prefs, hostPc, conectadoPc)(this)
    }
    DisposableEffect(lifecycleOwner) {
        // On ON_STOP the TV-audio flag is cleared both in UI state and on the client, so the two
        // stay in step after the app is backgrounded.
        val observer = LifecycleEventObserver { _, evento ->
            if (evento == Lifecycle.Event.ON_STOP) {
                audioEnTv.value = false
                clienteMoqt.audioEnTvActivo = false
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The observer was added just above; this result receives it for the disposal step.
        LifecycleAudioDisposableEffect(lifecycleOwner, observer, clienteMoqt)
    }
    DisposableEffect(Unit) {
        // While the app is composed, media keys map to transport commands, and PLAY_PAUSE sends
        // PAUSE when telemetry says playback is running, else PLAY. Every key press stamps the
        // interaction time, and any other key that reaches the activity only leaves full-screen
        // mode.
        MainActivity.alDetectarTeclaRemota = { codigo ->
            ultimaInteraccionMs.longValue = System.currentTimeMillis()
            val tecla = when (codigo) {
                KeyEvent.KEYCODE_MEDIA_PLAY -> IconoTransporteTv.PLAY
                KeyEvent.KEYCODE_MEDIA_PAUSE -> IconoTransporteTv.PAUSE
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> if (reproduciendo.value) IconoTransporteTv.PAUSE else IconoTransporteTv.PLAY
                KeyEvent.KEYCODE_MEDIA_STOP -> IconoTransporteTv.STOP
                KeyEvent.KEYCODE_MEDIA_NEXT -> IconoTransporteTv.NEXT
                KeyEvent.KEYCODE_MEDIA_PREVIOUS -> IconoTransporteTv.PREV
                else -> null
            }
            if (tecla != null) enviarTransporte(tecla) else pantallaCompletaTubo.value = false
        }
        // Compose runs this result when the app leaves composition.
        RemoteKeyDisposableEffect()
    }

    // Telemetría por HTTP (respaldo del UDP) y tema de la PC
    LaunchedEffect(Unit) {
        // The loop polls as long as the app is composed. ticksRegistro counts successful parses
        // and is passed to each fetch.
        var ticksRegistro = 0
        while (true) {
            val texto = withContext(Dispatchers.IO) { fetchTelemetriaJson(hostPc, ticksRegistro) }
            // A null body, or text that is not a JSON object, is skipped, and the loop simply
            // waits and tries again.
            val json = texto?.let { runCatching { JSONObject(it) }.getOrNull() }
            if (json != null) {
                ticksRegistro++
                aplicarTelemetria(telemetriaDesdeJson(json))
                // An optional palette object applies only when it differs from the current one. It
                // is saved so the next launch starts with it through the remember block above.
                json.optJSONObject("paleta")?.let { paletaJson ->
                    val nueva = parsearPaletaTvJson(paletaJson.toString())
                    if (nueva != PaletaTvHolder.actual) {
                        // This comparison must come before the assignment, since afterwards it
                        // would always be equal. Only a new id is reported, so new colours under
                        // the same id are applied and saved but not reported.
                        val idNuevo = nueva.id != PaletaTvHolder.actual.id
                        PaletaTvHolder.actual = nueva
                        prefs.edit().putString("paleta_json", paletaJson.toString()).apply()
                        // The report is a child launch on IO, so it does not hold up the next
                        // poll.
                        if (idNuevo) launch(Dispatchers.IO) { reportarTemaTv(tvClientId, nueva) }
                    }
                }
            }
            // The pause is a fixed one second whether or not the fetch worked, so an unreachable
            // host is retried each cycle after its timeout.
            delay(1000)
        }
    }

    // Catálogos: en vivo, lista musical y los canales de la PC
    val catalogoListo = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // When the live catalogue parses, it replaces both channels and radios. Otherwise only the
        // channels come from the online music sync, and the radios keep the bundled list.
        val vivo = withContext(Dispatchers.IO) { CatalogoAutonomoTv.parsearCatalogoVivoJson(descargarJsonVps()) }
        if (vivo != null) {
            canalesTubo.value = vivo.canalesElTubo
            radios.value = vivo.radios
        } else {
            actualizarCanalesTubo(withContext(Dispatchers.IO) { sincronizarMusicaOnline() }, canalesTubo)
        }
        // This is set in both branches, and it gates loading the PC channels below.
        catalogoListo.value = true
    }
    LaunchedEffect(conectadoPc.value, hostPc.value) {
        // The PC track list reloads whenever the connection turns on or the host changes; while
        // disconnected, the last list stays.
        if (conectadoPc.value) withContext(Dispatchers.IO) { cargarPistas(hostPc, catalogoPistas) }
    }
    // Los canales de la PC llegan después del catálogo, para que este no los pise.
    LaunchedEffect(conectadoPc.value, hostPc.value, catalogoListo.value) {
        // The effect also reruns when catalogoListo flips, so a PC that connected before the
        // catalogue finished still gets its channels loaded afterwards.
        if (conectadoPc.value && catalogoListo.value) withContext(Dispatchers.IO) { cargarCanalesTubo(hostPc, canalesTubo) }
    }
    LaunchedEffect(pistaActivaId.longValue, hostPc.value) {
        // Cover and lyrics load one after the other for each positive track id. A new id or host
        // cancels the running effect and starts it again.
        if (pistaActivaId.longValue > 0) withContext(Dispatchers.IO) {
            cargarCaratula(pistaActivaId.longValue, hostPc, pistaIdx, caratulaBitmap)
            cargarLetra(pistaActivaId.longValue, hostPc, pistaIdx, duracionSeg, lineasLrc)
        }
    }
    LaunchedEffect(hostPc.value) {
        // The update check runs at first composition and again whenever the host changes.
        infoOta.value = ActualizadorOtaTv.verificarActualizacionDisponible(context, hostPc.value)
    }
    LaunchedEffect(Unit) {
        while (true) {
            // The room ranking and QR load immediately, then refresh every 60 s for as long as the
            // app is composed.
            withContext(Dispatchers.IO) {
                cargarRankingVotacionTv(salaJukebox, urlQrCargada, qrVotacionBitmap, hayInternetQr, rankingSala, totalVotosSala)
            }
            delay(60_000)
        }
    }

    // Radio: su propio reproductor, vivo mientras la app está en pantalla
    val reproductorRadio = remember { ExoPlayer.Builder(context).build() }
    // The radio player lives as long as the app. ON_STOP stops it and clears the playing flag, and
    // the player, listener and observer all go to RadioDisposableEffect for disposal.
    DisposableEffect(reproductorRadio) {
        val listener = RadioPlayerListener(radioMensajeIcy, radioAvisoFalla, radioReproduciendo)
        reproductorRadio.addListener(listener)
        val observer = LifecycleEventObserver { _, evento ->
            if (evento == Lifecycle.Event.ON_STOP) {
                reproductorRadio.stop()
                radioReproduciendo.value = false
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        RadioDisposableEffect(reproductorRadio, listener, lifecycleOwner, observer)
    }
    // Choosing the station that is already playing acts as a toggle and stops it. Any other
    // choice, or the same station while stopped, starts it from a fresh media item. stop() and
    // clearing the failure text happen in both cases.
    val alSeleccionarEmisora = { emisora: EmisoraRadioTv ->
        reproductorRadio.stop()
        radioAvisoFalla.value = ""
        if (emisora.id == emisoraActiva.value?.id && radioReproduciendo.value) {
            radioReproduciendo.value = false
        } else {
            emisoraActiva.value = emisora
            radioMensajeIcy.value = ""
            // The flag is set before prepare and play, so the grid marks the station as playing at
            // once.
            radioReproduciendo.value = true
            reproductorRadio.setMediaItem(MediaItem.fromUri(emisora.streamUrl))
            reproductorRadio.prepare()
            reproductorRadio.play()
        }
    }

    // The update panel is drawn after the column in the same Box, so it sits on top of every
    // screen.
    Box(Modifier.fillMaxSize().background(PaletaTvHolder.actual.bgRoot)) {
        // Full-screen EL TUBO drops both the outer padding and the top bar.
        Column(Modifier.fillMaxSize().padding(if (pantallaCompletaTubo.value) 0.dp else 18.dp)) {
            if (!pantallaCompletaTubo.value) {
                BarraSuperiorTv(modoVisual, pantallaCompletaTubo, ultimaInteraccionMs, conectadoPc.value, buscandoPc.value, hostPc.value, audioEnTv.value,
                    alBuscarPc = { buscarPc() },
                    alAudioEnTv = {
                        audioEnTv.value = !audioEnTv.value
                        clienteMoqt.audioEnTvActivo = audioEnTv.value
                    },
                    alCambiarIdioma = {
                        I18nTv.preferencia = I18nTv.siguienteIdioma(I18nTv.preferencia)
                        prefs.edit().putString("idioma", I18nTv.preferencia.codigo).apply()
                    },
                )
                Spacer(Modifier.height(10.dp))
            }
            // weight(1f) gives the active screen all the space left below the top bar.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                when (modoVisual.value) {
                    // Only the current mode's screen is composed, so switching away from EL_TUBO
                    // disposes PantallaTuboTv's effects, including the one that built its player.
                    ModoVisualTv.EL_TUBO -> PantallaTuboTv(
                        canalesTubo.value, catSeleccionada, canalActual.value, estadoSenal, estadoTuboPc, hostPc,
                        pantallaCompletaTubo, audioSalon, reproductorTubo,
                        alSeleccionarCanal = SintonizarCanalTubo(scope, canalActual, estadoSenal, reproductorTubo, hostPc, ultimaInteraccionMs),
                        alAudioSalon = {
                            audioSalon.value = !audioSalon.value
                            scope.launch(Dispatchers.IO) { enviarAudioSalonTv(audioSalon.value, hostPc) }
                        },
                    )
                    ModoVisualTv.RADIO -> PantallaRadioTv(radios.value, emisoraActiva.value, radioReproduciendo.value, radioMensajeIcy.value, radioAvisoFalla.value, alSeleccionarEmisora)
                    // The QR is passed only while hayInternetQr is true. Picking a track sets
                    // pistaIdx locally at once and sends a reproducir command carrying both dbId
                    // and idx.
                    ModoVisualTv.DISCOTECA -> PantallaDiscotecaTv(
                        catalogoPistas.value, pistaActivaId.longValue, pistaIdx.intValue, caratulaBitmap.value,
                        reproduciendo.value, tiempoSeg.floatValue, duracionSeg.floatValue,
                        rankingSala.value, totalVotosSala.intValue, if (hayInternetQr.value) qrVotacionBitmap.value else null,
                        alSeleccionarPista = { pista ->
                            pistaIdx.intValue = pista.idx
                            clienteMoqt.enviarComandoControl("{\"accion\":\"reproducir\",\"id\":${pista.dbId},\"idx\":${pista.idx}}")
                        },
                        alTransporte = enviarTransporte,
                    )
                    ModoVisualTv.KARAOKE -> PantallaKaraokeTv(lineasLrc.value, tiempoSeg.floatValue)
                    // A preset choice updates the local name and bands; only the name is sent to
                    // the PC.
                    ModoVisualTv.ECUALIZADOR -> PantallaEcualizadorTv(presetActivo.value, bandasEq.value) { nombre, valores ->
                        presetActivo.value = nombre
                        bandasEq.value = valores
                        scope.launch(Dispatchers.IO) { enviarPresetEqTv(nombre, hostPc) }
                    }
                    ModoVisualTv.WEBGL_PC -> PantallaEspejoPcTv(picoL.floatValue, picoR.floatValue, dacSr.intValue, dacBits.intValue, reproduciendo.value, tiempoSeg.floatValue, duracionSeg.floatValue)
                }
            }
        }
        val info = infoOta.value
        // The panel shows while update info exists and the user has not postponed it.
        if (info != null && mostrarOta.value) {
            PanelActualizacionTv(info, ActualizadorOtaTv.obtenerVersionNameInstalada(context), descargandoOta.value, progresoOta.value, errorOta.value,
                alActualizar = InstalarActualizacionOta(scope, infoOta, descargandoOta, context, progresoOta, errorOta),
                alPosponer = { mostrarOta.value = false },
            )
        }
    }
}

/**
 * The bar has two rows: brand, mode tabs and language switch first, then status text with the
 * search and TV-audio buttons. Mode, full-screen and interaction states arrive as MutableState so
 * they can be handed on to ModoVisualItemContent.
 */
@Composable
private fun BarraSuperiorTv(
    modoVisual: MutableState<ModoVisualTv>,
    pantallaCompletaTubo: MutableState<Boolean>,
    ultimaInteraccionMs: MutableLongState,
    conectado: Boolean,
    buscando: Boolean,
    host: String,
    audioEnTv: Boolean,
    alBuscarPc: () -> Unit,
    alAudioEnTv: () -> Unit,
    alCambiarIdioma: () -> Unit,
) {
    val modos = ModoVisualTv.entries
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("LA VITROLA", color = colorOro, fontSize = 18.sp, fontWeight = FontWeight.Black)
        LazyRow(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Tabs are keyed by enum name, so each keeps its identity if the order changes.
            items(modos.size, key = TuboItemKey({ it.name }, modos), contentType = TuboContentType(TuboDefaultContentType, modos)) { i ->
                ModoVisualItemContent(modos[i], modoVisual, pantallaCompletaTubo, ultimaInteraccionMs)
            }
        }
        BotonDpadTv(I18nTv.preferencia.etiqueta, false, compacto = true, alPresionar = alCambiarIdioma)
    }
    Spacer(Modifier.height(6.dp))
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Spacer(Modifier.weight(1f))
        Text(
            text = when {
                // Searching takes precedence over connected, and while a scan runs the host is not
                // shown.
                buscando -> I18nTv.t("BUSCANDO PC…", "SEARCHING PC…", "PROCURANDO PC…")
                conectado -> I18nTv.t("● PC CONECTADA", "● PC CONNECTED", "● PC CONECTADO") + " $host"
                else -> I18nTv.t("○ PC SIN CONEXIÓN", "○ PC OFFLINE", "○ PC SEM CONEXÃO") + " $host"
            },
            color = if (conectado) ColorEsmeralda else colorTextoGris,
            fontSize = 12.sp,
        )
        // The search button looks active while a scan is running.
        BotonDpadTv(I18nTv.t("BUSCAR PC", "FIND PC", "BUSCAR PC"), buscando, compacto = true, alPresionar = alBuscarPc)
        BotonDpadTv(I18nTv.t("AUDIO EN TV", "AUDIO ON TV", "ÁUDIO NA TV"), audioEnTv, compacto = true, alPresionar = alAudioEnTv)
    }
}

@Composable
private fun TituloTv(texto: String) {
    Text(texto, color = colorOro, fontSize = 13.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
}

/**
 * This is the shared card style: rounded clip, panel background, border, inner padding and 8 dp
 * spacing. The caller's modifier comes first, so size is set before clipping.
 */
@Composable
private fun PanelTv(modifier: Modifier, contenido: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier
            .clip(RoundedCornerShape(14.dp))
            .background(colorPanel)
            .border(1.dp, colorPanelBorde, RoundedCornerShape(14.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = contenido,
    )
}

@Composable
private fun PantallaTuboTv(
    canales: List<CanalTuboTv>,
    catSeleccionada: MutableState<String>,
    canalActual: CanalTuboTv?,
    estadoSenal: MutableState<String>,
    estadoTuboPc: MutableState<String>,
    hostPc: MutableState<String>,
    pantallaCompleta: MutableState<Boolean>,
    audioSalon: MutableState<Boolean>,
    reproductorTubo: MutableState<ExoPlayer?>,
    alSeleccionarCanal: (CanalTuboTv) -> Unit,
    alAudioSalon: () -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The player lives as long as this screen and is published through reproductorTubo so that
    // sintonizarCanalTubo can drive it. ON_STOP stops playback but keeps the player.
    DisposableEffect(Unit) {
        val exoPlayer = ExoPlayer.Builder(context).build()
        val listener = EstadoSenalListener(estadoSenal)
        exoPlayer.addListener(listener)
        reproductorTubo.value = exoPlayer
        val observer = LifecycleEventObserver { _, evento -> if (evento == Lifecycle.Event.ON_STOP) exoPlayer.stop() }
        lifecycleOwner.lifecycle.addObserver(observer)
        ExoPlayerDisposable(exoPlayer, listener, lifecycleOwner, observer)
    }
    LaunchedEffect(Unit) {
        while (true) {
            // The PC status is polled every 3 s while this screen is composed, and a null answer
            // clears the text.
            estadoTuboPc.value = withContext(Dispatchers.IO) { consultarEstado(hostPc) } ?: ""
            delay(3000)
        }
    }
    // The video box is a lambda so the same content can render full-screen or in the right-hand
    // column.
    val video: @Composable (Modifier) -> Unit = { modifier ->
        Box(modifier.clip(RoundedCornerShape(14.dp)).background(Color.Black).padding(20.dp), contentAlignment = Alignment.BottomStart) {
            Column {
                Text(canalActual?.nombre ?: I18nTv.t("Elegí un canal", "Pick a channel", "Escolha um canal"), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Black)
                if (canalActual != null) Text(canalActual.epgAhora, color = colorOro, fontSize = 14.sp)
                if (estadoSenal.value.isNotBlank()) Text(estadoSenal.value, color = Color(0xFFFFC857), fontSize = 14.sp)
            }
        }
    }
    // Full screen returns early, after the effects above are declared, so the player and the
    // status poll keep running while the lists are not composed.
    if (pantallaCompleta.value) {
        video(Modifier.fillMaxSize())
        return
    }
    val categorias = canales.map { it.categoria }.distinct()
    // If the saved category no longer exists, the first available one is used; with no channels,
    // cat is empty and both lists are empty.
    val cat = catSeleccionada.value.takeIf { it in categorias } ?: categorias.firstOrNull().orEmpty()
    val delaCategoria = canales.filter { it.categoria == cat }
    // The resolved category is written back after composition, only when it changes.
    LaunchedEffect(cat) { catSeleccionada.value = cat }
    val itemCategoria = TuboCategoriaItem(categorias, catSeleccionada)
    val itemCanal = TuboCanalItem(delaCategoria, canalActual?.id, alSeleccionarCanal)
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        LazyColumn(Modifier.width(170.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            items(categorias.size, key = TuboItemKey({ it }, categorias), contentType = TuboContentType(TuboDefaultContentType, categorias)) { i ->
                itemCategoria.Item(this, i)
            }
        }
        LazyColumn(Modifier.width(260.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Channel keys join position and id, so index 3 with id X gives 3-X, and equal ids in
            // one category do not collide.
            items(delaCategoria.size, key = TuboIndexedItemKey({ i, c -> "$i-${c.id}" }, delaCategoria), contentType = TuboIndexedContentType(delaCategoria)) { i ->
                itemCanal.Item(this, i)
            }
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            video(Modifier.fillMaxWidth().weight(1f))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // This button only sets the full-screen flag. A remote key that reaches the
                // activity and is not a media key clears it.
                BotonDpadTv(I18nTv.t("PANTALLA COMPLETA", "FULL SCREEN", "TELA CHEIA"), false, compacto = true) { pantallaCompleta.value = true }
                BotonDpadTv(I18nTv.t("AUDIO SALÓN", "ROOM AUDIO", "ÁUDIO SALÃO"), audioSalon.value, compacto = true, alPresionar = alAudioSalon)
            }
            if (estadoTuboPc.value.isNotBlank()) Text("PC: ${estadoTuboPc.value}", color = colorTextoGris, fontSize = 12.sp, maxLines = 2)
        }
    }
}

@Composable
private fun PantallaRadioTv(
    radios: List<EmisoraRadioTv>,
    emisoraActiva: EmisoraRadioTv?,
    reproduciendo: Boolean,
    mensajeIcy: String,
    avisoFalla: String,
    alSeleccionarEmisora: (EmisoraRadioTv) -> Unit,
) {
    // Stations are laid out three per row, each taking one cell. The header shows the chosen
    // station, the ICY text and any failure notice.
    val itemRadio = EscenarioRadioTvItem(radios, emisoraActiva?.id, reproduciendo, alSeleccionarEmisora)
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(Modifier.height(130.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.width(400.dp)) {
                TituloTv("RADIO")
                Text(emisoraActiva?.nombre ?: I18nTv.t("Elegí una emisora", "Pick a station", "Escolha uma rádio"), color = colorTextoBlanco, fontSize = 20.sp, fontWeight = FontWeight.Black)
                if (mensajeIcy.isNotBlank()) Text("♪ $mensajeIcy", color = ColorEsmeralda, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (avisoFalla.isNotBlank()) Text(avisoFalla, color = Color(0xFFFFC857), fontSize = 13.sp, maxLines = 2)
            }
            PanelRotativoRadioTv(colorOro, colorTextoBlanco, colorTextoGris, Modifier.weight(1f))
        }
        LazyVerticalGrid(GridCells.Fixed(3), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The key lambda casts each item to EmisoraRadioTv and uses its id, so ids must be
            // unique within the list.
            items(
                radios.size,
                key = EscenarioRadioTvItemKey({ (it as EmisoraRadioTv).id }, radios),
                span = EscenarioRadioTvItemSpan({ _, _ -> GridItemSpan(1) }, radios),
                contentType = EscenarioRadioTvContentType(EscenarioRadioTvDefaultContentType, radios),
            ) { i -> itemRadio(this, i) }
        }
    }
}

@Composable
private fun PantallaDiscotecaTv(
    pistas: List<PistaVitrolaTv>,
    pistaActivaId: Long,
    pistaIdx: Int,
    caratula: ImageBitmap?,
    reproduciendo: Boolean,
    tiempoSeg: Float,
    duracionSeg: Float,
    ranking: List<ItemRankingVotoTv>,
    totalVotos: Int,
    qr: ImageBitmap?,
    alSeleccionarPista: (PistaVitrolaTv) -> Unit,
    alTransporte: (IconoTransporteTv) -> Unit,
) {
    // The current track is found by database id when a positive id is known, and otherwise, or
    // when that id is absent, by index. For example, pistaActivaId 0 with pistaIdx 4 picks the
    // track whose idx is 4.
    val enCurso = pistas.firstOrNull { it.dbId == pistaActivaId && pistaActivaId > 0 } ?: pistas.firstOrNull { it.idx == pistaIdx }
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        LazyColumn(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (pistas.isEmpty()) item { Text(I18nTv.t("Sin pistas de la PC todavía", "No tracks from the PC yet", "Sem faixas do PC ainda"), color = colorTextoGris) }
            // Rows are keyed by dbId, and each row gets the list position of the track matching
            // pistaIdx, or -1.
            items(pistas.size, key = TuboItemKey({ it.dbId }, pistas), contentType = TuboContentType(TuboDefaultContentType, pistas)) { i ->
                PistaCatalogoItem(i, pistas, pistaActivaId, pistas.indexOfFirst { it.idx == pistaIdx }, alSeleccionarPista)
            }
        }
        Column(Modifier.width(330.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            PanelTv(Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Box(Modifier.size(84.dp).clip(RoundedCornerShape(8.dp)).background(colorVinotinto), contentAlignment = Alignment.Center) {
                        if (caratula != null) Image(caratula, contentDescription = null, modifier = Modifier.fillMaxSize()) else Text("♪", color = colorOro, fontSize = 30.sp)
                    }
                    Column {
                        Text(enCurso?.titulo ?: "—", color = colorTextoBlanco, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(enCurso?.artista.orEmpty(), color = colorTextoGris, fontSize = 13.sp, maxLines = 1)
                        // Shows the play or pause symbol followed by elapsed and total time, e.g.
                        // 65 s of 200 s reads 1:05 / 3:20.
                        Text("${if (reproduciendo) "▶" else "❚❚"} ${mmss(tiempoSeg)} / ${mmss(duracionSeg)}", color = colorOro, fontSize = 13.sp)
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // One button is drawn per transport icon, in enum order.
                    IconoTransporteTv.entries.forEach { icono -> BotonTransporteTv(icono) { alTransporte(icono) } }
                }
            }
            PanelTv(Modifier.fillMaxWidth().weight(1f)) {
                TituloTv(I18nTv.t("VOTACIÓN DE LA SALA", "ROOM VOTE", "VOTAÇÃO DA SALA") + " · $totalVotos")
                Row {
                    LazyColumn(Modifier.weight(1f)) {
                        // Ranking keys join rank position and item id, e.g. position 0 with id X
                        // gives 0-X.
                        items(ranking.size, key = ItemsIndexedKey({ i, it -> "$i-${(it as ItemRankingVotoTv).id}" }, ranking), contentType = ItemsIndexedContentType(ranking)) { i ->
                            val voto = ranking[i]
                            Text("${i + 1}. ${voto.titulo} — ${voto.artista}  (${voto.votos})", color = colorTextoBlanco, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                    if (qr != null) Image(qr, contentDescription = "QR", modifier = Modifier.size(96.dp))
                }
            }
        }
    }
}

@Composable
private fun BotonTransporteTv(icono: IconoTransporteTv, alPresionar: () -> Unit) {
    // Focus drives the background and border the same way as in BotonDpadTv, with no activo state.
    val focoFila = remember { mutableStateOf(false) }
    Column(
        Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (focoFila.value) colorVinotinto else PaletaTvHolder.actual.bgElevated)
            .border(if (focoFila.value) 2.dp else 1.dp, if (focoFila.value) colorOro else colorPanelBorde, RoundedCornerShape(8.dp))
            .onFocusChanged(FocusRowListener(focoFila))
            .clickable(onClick = alPresionar)
            .padding(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val color = colorOro
        Canvas(Modifier.size(20.dp)) {
            val w = size.width
            val h = size.height
            // The triangle's base stands at x0 and spans the full height, and its tip sits at x1
            // at mid-height; x1 smaller than x0 points it left.
            fun triangulo(x0: Float, x1: Float) = Path().apply { moveTo(x0, 0f); lineTo(x1, h / 2); lineTo(x0, h); close() }
            when (icono) {
                // PLAY runs from a base at 0.2 of the width to a tip at the right edge.
                IconoTransporteTv.PLAY -> drawPath(triangulo(w * 0.2f, w), color)
                IconoTransporteTv.PAUSE -> {
                    // PAUSE draws two full-height bars, each 0.25 wide, at 0.15 and 0.6, leaving a
                    // gap from 0.4 to 0.6.
                    drawRect(color, Offset(w * 0.15f, 0f), size.copy(width = w * 0.25f))
                    drawRect(color, Offset(w * 0.6f, 0f), size.copy(width = w * 0.25f))
                }
                // STOP is a square covering 80% of each side, inset 10%.
                IconoTransporteTv.STOP -> drawRect(color, Offset(w * 0.1f, h * 0.1f), size.copy(w * 0.8f, h * 0.8f))
                IconoTransporteTv.NEXT -> {
                    // NEXT is a right-pointing triangle ending at 0.75 plus a bar from 0.78 to
                    // 0.98.
                    drawPath(triangulo(0f, w * 0.75f), color)
                    drawRect(color, Offset(w * 0.78f, 0f), size.copy(width = w * 0.2f))
                }
                IconoTransporteTv.PREV -> {
                    drawRect(color, Offset(0f, 0f), size.copy(width = w * 0.2f))
                    // PREV mirrors NEXT: a bar from 0 to 0.2, then a left-pointing triangle from
                    // the right edge to 0.25.
                    drawPath(triangulo(w, w * 0.25f), color)
                }
            }
        }
        Text(icono.name, color = colorTextoBlanco, fontSize = 9.sp)
    }
}

@Composable
private fun PantallaKaraokeTv(lineas: List<LineaLrcTv>, tiempoSeg: Float) {
    // The active line is the last one whose time has passed: lines at 0, 5 and 9 s with tiempoSeg
    // 7 give index 1. Before the first time it is -1 and nothing is highlighted. This depends on
    // lineas being in time order.
    val activa = lineas.indexOfLast { it.t <= tiempoSeg }
    val estado = rememberLazyListState()
    // The list scrolls so the active line sits about three rows below the top. The effect is keyed
    // on the index, so it reruns only when the line changes.
    LaunchedEffect(activa) { if (activa >= 0) estado.animateScrollToItem((activa - 3).coerceAtLeast(0)) }
    PanelTv(Modifier.fillMaxSize()) {
        TituloTv("KARAOKE")
        if (lineas.isEmpty()) Text(I18nTv.t("Sin letra para esta pista", "No lyrics for this track", "Sem letra para esta faixa"), color = colorTextoGris, fontSize = 18.sp)
        LazyColumn(state = estado, verticalArrangement = Arrangement.spacedBy(10.dp)) {
            items(lineas.size) { i ->
                Text(
                    lineas[i].texto,
                    color = if (i == activa) colorOro else colorTextoGris,
                    fontSize = if (i == activa) 30.sp else 22.sp,
                    fontWeight = if (i == activa) FontWeight.Black else FontWeight.Normal,
                )
            }
        }
    }
}

@Composable
private fun PantallaEcualizadorTv(presetActivo: String, bandas: List<Float>, alCambiarPreset: (String, List<Float>) -> Unit) {
    val itemPreset = EcualizadorPresetItem(presetsEcualizadorTv, presetActivo, alCambiarPreset)
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        LazyColumn(Modifier.width(220.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            items(
                presetsEcualizadorTv.size,
                key = EcualizadorItemKey({ it.first }, presetsEcualizadorTv),
                contentType = EcualizadorContentType(EcualizadorDefaultContentType, presetsEcualizadorTv),
            ) { i -> itemPreset.Item(this, i) }
        }
        PanelTv(Modifier.weight(1f).fillMaxHeight()) {
            TituloTv(I18nTv.t("ECUALIZADOR", "EQUALIZER", "EQUALIZADOR") + " · $presetActivo")
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Bottom) {
                bandas.forEach { db ->
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Bar height is (12 + gain) × 12 dp, with a floor of 12 dp: 0 gives 144
                        // dp, +5 gives 204 dp, and -12 or lower gives 12 dp.
                        Box(Modifier.width(26.dp).height((12f + db).coerceAtLeast(1f).times(12).dp).background(colorVinotinto).border(1.dp, colorOro))
                        // The format always prints a sign: 5 gives +5, -2 gives -2, and 0 gives
                        // +0.
                        Text("%+.0f".format(db), color = colorTextoGris, fontSize = 11.sp)
                    }
                }
            }
        }
    }
}

@Composable
private fun PantallaEspejoPcTv(picoL: Float, picoR: Float, dacSr: Int, dacBits: Int, reproduciendo: Boolean, tiempoSeg: Float, duracionSeg: Float) {
    PanelTv(Modifier.fillMaxSize()) {
        TituloTv(I18nTv.t("ESPEJO PC", "PC MIRROR", "ESPELHO PC"))
        // Peaks are clamped to 0..1 for the bar width, and above 0.9 the bar switches to the
        // primary accent.
        listOf("L" to picoL, "R" to picoR).forEach { (canal, pico) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(canal, color = colorOro, fontSize = 18.sp, modifier = Modifier.width(28.dp))
                Box(Modifier.weight(1f).height(26.dp).background(PaletaTvHolder.actual.bgElevated)) {
                    Box(Modifier.fillMaxWidth(pico.coerceIn(0f, 1f)).fillMaxHeight().background(if (pico > 0.9f) colorVinotinto else ColorEsmeralda))
                }
            }
        }
        // The sample rate is shown in kHz with one decimal: 48000 gives 48.0 and 44100 gives 44.1.
        Text("DAC ${"%.1f".format(dacSr / 1000f)} kHz · $dacBits bit", color = colorTextoBlanco, fontSize = 20.sp)
        Text(
            (if (reproduciendo) I18nTv.t("▶ REPRODUCIENDO", "▶ PLAYING", "▶ TOCANDO") else I18nTv.t("❚❚ EN PAUSA", "❚❚ PAUSED", "❚❚ EM PAUSA")) +
                "  ${mmss(tiempoSeg)} / ${mmss(duracionSeg)}",
            color = if (reproduciendo) ColorEsmeralda else colorTextoGris,
            fontSize = 18.sp,
        )
    }
}

@Composable
private fun PanelActualizacionTv(
    info: InfoActualizacionOtaTv,
    versionInstalada: String,
    descargando: Boolean,
    progreso: Int,
    error: String,
    alActualizar: () -> Unit,
    alPosponer: () -> Unit,
) {
    // The backdrop covers the whole screen behind the centred card.
    Box(Modifier.fillMaxSize().background(Color(0xCC000000)), contentAlignment = Alignment.Center) {
        PanelTv(Modifier.width(520.dp)) {
            TituloTv(I18nTv.t("ACTUALIZACIÓN DISPONIBLE", "UPDATE AVAILABLE", "ATUALIZAÇÃO DISPONÍVEL"))
            Text("$versionInstalada → ${info.versionName}", color = colorTextoBlanco, fontSize = 20.sp, fontWeight = FontWeight.Black)
            Text(info.notas, color = colorTextoGris, fontSize = 14.sp)
            Text(info.fecha, color = colorTextoGris, fontSize = 12.sp)
            if (info.obligatorio) Text(I18nTv.t("ACTUALIZACIÓN OBLIGATORIA", "MANDATORY UPDATE", "ATUALIZAÇÃO OBRIGATÓRIA"), color = colorOro, fontSize = 13.sp)
            if (descargando) Text(I18nTv.t("Descargando", "Downloading", "Baixando") + " $progreso%", color = ColorEsmeralda, fontSize = 14.sp)
            if (error.isNotBlank()) Text(error, color = Color(0xFFFF6B6B), fontSize = 14.sp)
            val foco = remember { FocusRequester() }
            // Focus is requested for the button row once, when the panel first appears, so the
            // remote starts on the update buttons.
            LaunchedEffect(Unit) { foco.requestFocus() }
            Row(Modifier.focusRequester(foco), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                BotonDpadTv(I18nTv.t("ACTUALIZAR", "UPDATE", "ATUALIZAR"), true, alPresionar = alActualizar)
                // Mandatory updates offer no postpone button.
                if (!info.obligatorio) BotonDpadTv(I18nTv.t("MÁS TARDE", "LATER", "MAIS TARDE"), false, alPresionar = alPosponer)
            }
        }
    }
}
