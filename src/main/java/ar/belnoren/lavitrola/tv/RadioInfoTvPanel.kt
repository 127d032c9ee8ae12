/*
 * Builds a rotating TV info panel that cycles between a clock, the current weather and, for
 * viewers located in Argentina, dollar quotes with the country-risk index. Data flows from
 * httpGetSeguro through cargarInfoEntornoTv. On the IO dispatcher, that function looks up the
 * location by IP, then fetches the weather for those coordinates, then fetches Argentine quotes
 * compared with an earlier day's close. It packs everything into one EstadoInfoRadioTv.
 * PanelRotativoRadioTv holds that state plus the current time, refreshes both on independent
 * timers, and hands them to one of three blocks chosen by a rotating tab index. Network or parsing
 * failures fall back to null or default fields, which the blocks show as dashes or placeholder
 * text.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/** GET con timeout: devuelve el cuerpo si la respuesta es 2xx, o null ante cualquier error. */
private fun httpGetSeguro(urlStr: String, timeoutMs: Int = 6000): String? = try {
    // Blocking call, so callers must run it off the main thread, as cargarInfoEntornoTv does
    // through Dispatchers.IO. A URL that doesn't yield an HttpURLConnection throws on the cast and
    // lands in the catch below.
    val conn = (URL(urlStr).openConnection() as HttpURLConnection).apply {
        requestMethod = "GET"
        // Connect and read limits apply separately, so a slow server can take longer than
        // timeoutMs in total before the call gives up.
        connectTimeout = timeoutMs
        readTimeout = timeoutMs
        setRequestProperty(
            "User-Agent",
            "Mozilla/5.0 (Linux; Android 14; SmartTV) AppleWebKit/537.36 LaVitrolaTV/2.3"
        )
        setRequestProperty("Accept", "application/json")
    }
    // Reading responseCode sends the request; a timeout or refused connection throws here and
    // becomes null through the catch.
    val codigo = conn.responseCode
    // Non-2xx answers return null without reading the body, so a 404 or 503 looks the same to
    // callers as a network failure; the connection is dropped rather than left to the collector.
    if (codigo !in 200..299) {
        conn.disconnect()
        null
    } else {
        // use closes the reader even if readText throws; the whole body is held in memory as one
        // string.
        conn.inputStream.bufferedReader().use { it.readText() }
    }
} catch (_: Throwable) {
    // The catch is on Throwable rather than IOException, so malformed URLs, cast failures and
    // runtime errors all collapse to null.
    null
}

/** Cotizaciones de venta por casa del día previo disponible (busca hasta 4 días atrás). */
private fun obtenerCierrePrevioDolarAr(): Map<String, Double> {
    // Keys are lowercased casa names mapped to sale prices, and only prices from a single date are
    // kept.
    val resultado = mutableMapOf<String, Double>()
    // Locale.US keeps ASCII digits in the date, which becomes part of the request path.
    val formato = SimpleDateFormat("yyyy/MM/dd", Locale.US)
    // Tries yesterday first and walks back to four days ago, to cover days with no published
    // quotes; the worst case is four requests of up to 4.5 s each.
    for (i in 1..4) {
        // A fresh Calendar on each pass makes cal.add step i days back from today in the device
        // time zone, instead of accumulating across passes.
        val cal = Calendar.getInstance()
        cal.add(Calendar.DAY_OF_YEAR, -i)
        val fechaStr = formato.format(cal.time)

        // The shorter timeout keeps the total bounded, since up to four of these requests run
        // before the current quotes are fetched.
        val texto = httpGetSeguro("https://api.argentinadatos.com/v1/cotizaciones/dolares/$fechaStr", timeoutMs = 4500)
        // An empty or failed response moves on to the next older day.
        if (!texto.isNullOrBlank()) {
            try {
                val arr = JSONArray(texto)
                // An empty array also means no data for that date, so the loop continues.
                if (arr.length() > 0) {
                    for (j in 0 until arr.length()) {
                        val dolar = arr.getJSONObject(j)
                        // Lowercased so lookups match the lowercased casa used when the current
                        // quotes are read.
                        val casa = dolar.optString("casa").lowercase()
                        val venta = dolar.optDouble("venta", 0.0)
                        // Zero, missing or negative prices are dropped, and a later entry with the
                        // same casa overwrites an earlier one.
                        if (venta > 0) resultado[casa] = venta
                    }
                    // Returns the first day that yielded at least one valid price, so results
                    // never mix dates.
                    if (resultado.isNotEmpty()) return resultado
                }
            } catch (_: Throwable) {}
        }
    }
    // Reached only when no day returned early, usually with an empty map, which makes every trend
    // zero.
    return resultado
}

/**
 * Returns 1 for a rise, -1 for a fall and 0 for no comparison or a change smaller than 0.5.
 */
private fun signoTendencia(actual: Double, previo: Double?): Int {
    // A missing or non-positive previous price yields 0, so no arrow is drawn.
    if (previo == null || previo <= 0.0) return 0
    val d = actual - previo
    return when {
        // The ±0.5 band absorbs tiny differences: 1210.3 against 1210.0 gives d = 0.3 and returns
        // 0, while 1215.0 gives d = 5.0 and returns 1.
        d >= 0.5 -> 1
        d <= -0.5 -> -1
        else -> 0
    }
}

/**
 * Gathers location, weather and Argentine market data in three sequential stages, all blocking, on
 * the IO dispatcher. Each stage has its own try/catch and keeps its defaults when its request or
 * parsing fails, so a failure in one stage doesn't stop the later ones.
 */
private suspend fun cargarInfoEntornoTv(): EstadoInfoRadioTv = withContext(Dispatchers.IO) {
    // Read before any network call, so the day/night fallback reflects the hour when loading
    // began.
    val horaLocal = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

    // 1. Detección de IP / Localidad genérica
    var ciudad = "Zona local"
    // Stays empty unless a two-letter code is found, which keeps the Argentina-only stage and tab
    // switched off.
    var paisCod = ""
    var latitud = -34.6037 // Default Buenos Aires
    var longitud = -58.3816 // Default Buenos Aires

    // Priorizar ipapi (trae lat/lon para Open-Meteo); si falla, ipinfo
    val textoIp = httpGetSeguro("https://ipapi.co/json/") ?: httpGetSeguro("https://ipinfo.io/json")
    // If both lookups fail, the generic city name and the default coordinates stay in place.
    if (textoIp != null) {
        try {
            val obj = JSONObject(textoIp)
            // A blank city keeps the placeholder name.
            val c = obj.optString("city").trim()
            if (c.isNotEmpty()) ciudad = c
            // The first service names the field country_code and the second names it country;
            // ifEmpty falls back only when the first is missing or empty.
            val pc = obj.optString("country_code").ifEmpty { obj.optString("country") }.trim()
            // A code is kept only at length 2 and is uppercased, so "ar" becomes "AR".
            if (pc.length == 2) paisCod = pc.uppercase()
            
            // optDouble keeps the previous value when a field exists but isn't numeric.
            if (obj.has("latitude") && obj.has("longitude")) {
                latitud = obj.optDouble("latitude", latitud)
                longitud = obj.optDouble("longitude", longitud)
            } else if (obj.has("loc")) {
                // ipinfo format "lat,lon"
                val loc = obj.optString("loc").split(",")
                if (loc.size == 2) {
                    // Each half falls back on its own, so a loc such as "-34.6,abc" updates only
                    // the latitude.
                    latitud = loc[0].trim().toDoubleOrNull() ?: latitud
                    longitud = loc[1].trim().toDoubleOrNull() ?: longitud
                }
            }
        } catch (_: Throwable) {}
    }

    // 2. Clima en Vivo sin API Key (Open-Meteo Forecast)
    var tempC: Int? = null
    var humedad: Int? = null
    // Stays 0 when the weather call fails, and descripcionClima and the icon treat 0 as a clear
    // sky.
    var weatherCode = 0
    var tempMax: Int? = null
    var tempMin: Int? = null
    var probLluvia: Int? = null
    // The range is inclusive: hours 7 through 19 count as day, so 19:59 is day and 20:00 is night
    // until the service reports is_day.
    var esDeDia = horaLocal in 7..19 // Estimación por hora local hasta tener is_day

    // auto makes the service use the time zone of the coordinates, so the daily values cover that
    // place's calendar day.
    val timezone = "auto"
    // forecast_days=1 makes each daily array hold a single value for today, which is why only
    // index 0 is read below.
    val urlWeather = "https://api.open-meteo.com/v1/forecast?latitude=$latitud&longitude=$longitud&current=temperature_2m,relative_humidity_2m,weather_code,is_day&daily=temperature_2m_max,temperature_2m_min,precipitation_probability_max&timezone=$timezone&forecast_days=1"
    val texWeather = httpGetSeguro(urlWeather)
    if (texWeather != null) {
        try {
            val root = JSONObject(texWeather)
            val cur = root.optJSONObject("current")
            if (cur != null) {
                // isNull covers both an absent key and a JSON null, so tempC stays null and the
                // block shows --°C.
                if (!cur.isNull("temperature_2m")) {
                    // roundToInt rounds to the nearest integer, so 21.5 becomes 22 and 21.4
                    // becomes 21.
                    tempC = cur.getDouble("temperature_2m").roundToInt()
                }
                if (!cur.isNull("relative_humidity_2m")) {
                    humedad = cur.getInt("relative_humidity_2m")
                }
                weatherCode = cur.optInt("weather_code", 0)
                if (!cur.isNull("is_day")) {
                    // is_day arrives as 1 or 0 and replaces the hour-based guess.
                    esDeDia = cur.optInt("is_day", 1) == 1
                }
            }
            val daily = root.optJSONObject("daily")
            if (daily != null) {
                val max = daily.optJSONArray("temperature_2m_max")
                // Empty arrays are skipped; a null entry makes getDouble throw, and the catch then
                // keeps whatever values were set before it.
                if (max != null && max.length() > 0) tempMax = max.getDouble(0).roundToInt()
                val min = daily.optJSONArray("temperature_2m_min")
                if (min != null && min.length() > 0) tempMin = min.getDouble(0).roundToInt()
                val prob = daily.optJSONArray("precipitation_probability_max")
                if (prob != null && prob.length() > 0) probLluvia = prob.getInt(0)
            }
        } catch (_: Throwable) {}
    }

    // 3. Cotizaciones y Riesgo País (Exclusivo Argentina)
    var dOfi: CotizacionDolarItem? = null
    var dBlue: CotizacionDolarItem? = null
    var dMep: CotizacionDolarItem? = null
    var riesgo: Int? = null

    // Only an AR country code triggers these requests; elsewhere all four values stay null and the
    // economy tab never appears.
    if (paisCod == "AR") {
        // Fetched before the current quotes so each current price can be compared as soon as it is
        // read.
        val comparativoPrevio = obtenerCierrePrevioDolarAr()
        
        val textoDolar = httpGetSeguro("https://dolarapi.com/v1/dolares")
        if (textoDolar != null) {
            try {
                val arr = JSONArray(textoDolar)
                for (i in 0 until arr.length()) {
                    val dObj = arr.getJSONObject(i)
                    val casa = dObj.optString("casa").lowercase()
                    val venta = dObj.optDouble("venta", 0.0)
                    // Non-positive or missing prices are skipped, which leaves that casa null.
                    if (venta <= 0.0) continue

                    // comparativoPrevio[casa] is null when the earlier day lacked that casa, which
                    // yields trend 0.
                    val tendencia = signoTendencia(venta, comparativoPrevio[casa])
                    // The price is rounded for display, while the trend uses the unrounded value.
                    val estado = CotizacionDolarItem(venta = venta.roundToInt(), tendencia = tendencia)

                    // Only three casas are kept, with bolsa shown as MEP, and other casas are
                    // ignored; if a casa appears twice, the last entry wins.
                    when (casa) {
                        "oficial" -> dOfi = estado
                        "blue" -> dBlue = estado
                        "bolsa" -> dMep = estado
                    }
                }
            } catch (_: Throwable) {}
        }

        val textoRiesgo = httpGetSeguro("https://api.argentinadatos.com/v1/finanzas/indices/riesgo-pais/ultimo")
        if (textoRiesgo != null) {
            try {
                val obj = JSONObject(textoRiesgo)
                // A missing or zero valor leaves riesgo null, which is shown as a dash.
                val q = obj.optInt("valor", 0)
                if (q > 0) riesgo = q
            } catch (_: Throwable) {}
        }
    }

    // Every field comes from the stages above, so partial failures yield a mix of real values and
    // defaults.
    EstadoInfoRadioTv(
        ciudad = ciudad,
        paisCodigo = paisCod,
        esDeDia = esDeDia,
        tempC = tempC,
        humedadPct = humedad,
        weatherCode = weatherCode,
        tempMax = tempMax,
        tempMin = tempMin,
        probLluvia = probLluvia,
        dolarOficial = dOfi,
        dolarBlue = dBlue,
        dolarMep = dMep,
        riesgoPais = riesgo
    )
}

/**
 * Maps the service's weather codes to short Spanish captions; only the clear and partly cloudy
 * codes change between day and night, and any unlisted code gets the generic caption.
 */
private fun descripcionClima(code: Int, esDeDia: Boolean): String {
    return when (code) {
        0 -> if (esDeDia) "Cielo despejado" else "Noche despejada"
        1, 2 -> if (esDeDia) "Sol y nubes" else "Noche algo nublada"
        3 -> "Cubierto"
        45, 48 -> "Neblina"
        51, 53, 55, 61, 63, 65, 80, 81, 82 -> "Lluvias"
        95, 96, 99 -> "Tormenta eléctrica"
        else -> "Estable"
    }
}

/**
 * Top-level rotating panel that holds the environment data and the current time as local state,
 * refreshes them with two independent loops, and cross-fades between two or three tabs. The loops
 * start when the panel enters composition and are cancelled when it leaves, so the data loads
 * again each time the panel returns.
 */
@Composable
fun PanelRotativoRadioTv(
    colorOro: Color,
    colorBlanco: Color,
    colorGris: Color,
    modifier: Modifier = Modifier
) {
    // Starts from EstadoInfoRadioTv defaults until the first load finishes, so the clock shows at
    // once while weather and quotes fill in later.
    var estadoInfo by remember { mutableStateOf(EstadoInfoRadioTv()) }
    var ahoraMs by remember { mutableStateOf(System.currentTimeMillis()) }
    
    // Temporizador del reloj: actualiza la hora cada segundo
    LaunchedEffect(Unit) {
        // Ticks roughly once a second; drift in delay only shifts when a tick happens, because the
        // displayed time always comes from the system clock.
        while (true) {
            ahoraMs = System.currentTimeMillis()
            delay(1000)
        }
    }

    // Recarga de datos de entorno cada 12 minutos
    LaunchedEffect(Unit) {
        // The first load runs immediately and each later load waits 12 minutes (720 000 ms); a
        // load that failed still replaces the state, with default fields.
        estadoInfo = cargarInfoEntornoTv()
        while (true) {
            delay(12 * 60 * 1000L)
            estadoInfo = cargarInfoEntornoTv()
        }
    }

    // The economy tab needs the AR code plus at least one of oficial, blue or riesgo; a MEP quote
    // alone doesn't enable it.
    val esArgentina = estadoInfo.paisCodigo == "AR" && (
        estadoInfo.dolarBlue != null || estadoInfo.dolarOficial != null || estadoInfo.riesgoPais != null
    )

    // Listado de etapas a rotar
    val tabs = remember(esArgentina) {
        // Rebuilt only when esArgentina changes, giving either [HORA, CLIMA] or [HORA, CLIMA,
        // ECONOMIA_AR].
        val items = mutableListOf<String>()
        items.add("HORA")
        items.add("CLIMA")
        if (esArgentina) items.add("ECONOMIA_AR")
        items
    }

    // Not reset when tabs changes, so every read wraps it with % tabs.size; for example, index 2
    // with a two-tab list shows tab 0 (HORA).
    var indiceTab by remember { mutableIntStateOf(0) }

    // Rotación automática de vistas
    LaunchedEffect(tabs) {
        // Restarts whenever the tabs list changes. A full cycle lasts 4.8 + 4.8 = 9.6 s with two
        // tabs, or 15.4 s with the 5.8 s economy tab added.
        while (true) {
            // Lapso por defecto: 4.8 segundos
            // Excepcion para Economia en Argentina: 5.8 segundos
            val tabActual = tabs[indiceTab % tabs.size]
            val duracionVisual = if (tabActual == "ECONOMIA_AR") 5800L else 4800L
            
            delay(duracionVisual)
            // Stored already wrapped, so the index stays between 0 and tabs.size - 1 for the
            // current list.
            indiceTab = (indiceTab + 1) % tabs.size
        }
    }

    // The clock's per-second updates recompose this line too, but modoVisible only changes when
    // indiceTab or tabs change.
    val modoVisible = tabs[indiceTab % tabs.size]

    Box(
        modifier = modifier,
        contentAlignment = Alignment.CenterEnd
    ) {
        // The new content fades in over 520 ms while the old content fades out over 420 ms, both
        // starting together. Content is keyed on the tab string, so data updates within the same
        // tab redraw in place without a fade.
        AnimatedContent(
            targetState = modoVisible,
            transitionSpec = {
                fadeIn(animationSpec = tween(520)) togetherWith
                fadeOut(animationSpec = tween(420))
            },
            label = "panelInfoIntegrado"
        ) { tab ->
            when (tab) {
                "HORA" -> {
                    // Receives the ticking time, so this tab recomposes every second while it is
                    // visible.
                    BloqueRelojDigitalVino(
                        millis = ahoraMs,
                        colorOro = colorOro,
                        colorBlanco = colorBlanco,
                        colorGris = colorGris
                    )
                }
                "CLIMA" -> {
                    BloqueClimaDiaNoche(
                        info = estadoInfo,
                        colorOro = colorOro,
                        colorBlanco = colorBlanco,
                        colorGris = colorGris
                    )
                }
                else -> {
                    // Reached only for ECONOMIA_AR, the one remaining tab name.
                    BloqueDolarYRiesgoPaisAr(
                        info = estadoInfo,
                        colorOro = colorOro,
                        colorBlanco = colorBlanco,
                        colorGris = colorGris
                    )
                }
            }
        }
    }
}

/**
 * Digital clock block with large hours and minutes, smaller seconds, and the weekday and date in
 * Argentine Spanish on the right. The digit colours combine a per-second parity switch with a slow
 * wave.
 */
@Composable
private fun BloqueRelojDigitalVino(
    millis: Long,
    colorOro: Color,
    colorBlanco: Color,
    colorGris: Color
) {
    // Whole seconds since the epoch key the remembered values, so the formatting below runs at
    // most once per second.
    val segundos = millis / 1000
    // Every formatted string below is keyed on this Date.
    val fecha = remember(segundos) { Date(millis) }
    // Hours and minutes use the device locale with a 24-hour pattern, while weekday and month
    // names always use es-AR.
    val horaTxt = remember(fecha) { SimpleDateFormat("HH", Locale.getDefault()).format(fecha) }
    val minTxt = remember(fecha) { SimpleDateFormat("mm", Locale.getDefault()).format(fecha) }
    val segTxt = remember(fecha) { SimpleDateFormat("ss", Locale.getDefault()).format(fecha) }
    
    // Even and odd seconds pick different colour ramps below; epoch seconds mod 60 share the
    // clock's seconds parity because 60 is even.
    val segParpadeo = segundos % 60
    val diaRaw = remember(fecha) { SimpleDateFormat("EEEE", Locale.forLanguageTag("es-AR")).format(fecha) }
    // Capitalises the first letter, turning martes into Martes; the empty check leaves an empty
    // result untouched.
    val diaSemana = remember(diaRaw) {
        if (diaRaw.isEmpty()) diaRaw else diaRaw.replaceFirstChar { it.uppercase() }
    }
    // The quoted 'de' is literal text, giving strings such as 5 de marzo.
    val fechaStr = remember(fecha) { SimpleDateFormat("d 'de' MMMM", Locale.forLanguageTag("es-AR")).format(fecha) }

    // Onda de color en tonos vino
    val infiniteTransition = rememberInfiniteTransition(label = "vinoDigital")
    // Goes from 0 to 1 and back over 3 s each way, pulling both digit colours toward the brighter
    // tone.
    val ondaAcento by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(3000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "ondaVino"
    )

    val colorVinoBase = Color(0xFF7A142B) // Vino clásico
    val colorVinoClaro = Color(0xFFB81D41) // Vino rubí
    val colorWarm = Color(0xFFE0345B)     // Carmín brillante

    // Alternamos el color base cada segundo
    val colorDigitosHora = if (segParpadeo % 2L == 0L) {
        // On even seconds the colour moves from the base tone toward colorWarm by the full wave,
        // so it is halfway there at ondaAcento = 0.5.
        androidx.compose.ui.graphics.lerp(colorVinoBase, colorWarm, ondaAcento)
    } else {
        // On odd seconds it starts from the lighter tone and reaches at most 85 % of the way to
        // colorWarm, so consecutive seconds differ.
        androidx.compose.ui.graphics.lerp(colorVinoClaro, colorWarm, ondaAcento * 0.85f)
    }

    // The seconds ignore parity and follow only the wave.
    val colorSegundosDynamic = androidx.compose.ui.graphics.lerp(colorVinoClaro, Color(0xFFFF5C7C), ondaAcento)

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Lado izquierdo: HORA grande y legible con un efecto de reloj digital/vintage
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                text = "$horaTxt:$minTxt",
                color = colorDigitosHora,
                fontSize = 38.sp,
                fontWeight = FontWeight.Black,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 1.sp
            )
            // Bottom padding lifts the smaller seconds so they sit against the 38 sp digits.
            Text(
                text = ":$segTxt",
                color = colorSegundosDynamic,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = FontFamily.Monospace,
                modifier = Modifier.padding(start = 3.dp, bottom = 5.dp)
            )
        }

        // Lado derecho: Dia Semana arriba, Fecha debajo
        Column(horizontalAlignment = Alignment.End) {
            Text(
                text = diaSemana.uppercase(),
                color = colorOro,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.4.sp
            )
            Spacer(Modifier.height(2.dp))
            Text(
                text = fechaStr,
                color = colorBlanco.copy(alpha = 0.88f),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
            Text(
                text = "Hora local",
                color = colorGris,
                fontSize = 11.sp
            )
        }
    }
}

/**
 * Weather block with an animated icon, temperature and caption on the left, and city, min/max
 * range and humidity/rain details on the right. Every field tolerates null by showing a
 * placeholder or dropping its line.
 */
@Composable
private fun BloqueClimaDiaNoche(
    info: EstadoInfoRadioTv,
    colorOro: Color,
    colorBlanco: Color,
    colorGris: Color
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Lado izquierdo: GRADOS + ESTADO + ICONO
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            IconoClimaSolLunaTv(
                weatherCode = info.weatherCode,
                esDeDia = info.esDeDia,
                colorOro = colorOro
            )
            Column(horizontalAlignment = Alignment.Start) {
                // A null temperature shows --°C, as before the first load or after a failed
                // weather call.
                val gradosStr = info.tempC?.let { "$it°C" } ?: "--°C"
                Text(
                    text = gradosStr,
                    color = colorBlanco,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Black
                )
                Text(
                    text = descripcionClima(info.weatherCode, info.esDeDia),
                    color = colorOro,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1
                )
            }
        }

        // Lado derecho: CIUDAD, MINIMA/MAXIMA, HUMEDAD Y LLUVIA
        Column(horizontalAlignment = Alignment.End) {
            Text(
                text = info.ciudad.uppercase(),
                color = colorBlanco,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(2.dp))
            
            // The range appears only when both values are present; otherwise a fixed caption fills
            // the line.
            val rangoTxt = if (info.tempMin != null && info.tempMax != null) {
                "Mín ${info.tempMin}°  ·  Máx ${info.tempMax}°"
            } else {
                "Tiempo en vivo"
            }
            Text(
                text = rangoTxt,
                color = colorGris,
                fontSize = 12.sp,
                maxLines = 1
            )

            // Builds an optional detail line: humidity 70 with rain 40 gives Humedad 70% · Lluvia
            // 40%, while rain 10 gives only Humedad 70%.
            val especComp = StringBuilder()
            info.humedadPct?.let { especComp.append("Humedad ${it}%") }
            // Rain chances below 25 % and null are hidden, and the separator is added only when a
            // humidity value came first.
            if ((info.probLluvia ?: 0) >= 25) {
                if (especComp.isNotEmpty()) especComp.append(" · ")
                especComp.append("Lluvia ${info.probLluvia}%")
            }
            val rainExtra = especComp.toString()
            // With neither value present the line is left out entirely, which shortens the column.
            if (rainExtra.isNotEmpty()) {
                Text(
                    text = rainExtra,
                    color = colorGris.copy(alpha = 0.85f),
                    fontSize = 11.sp,
                    maxLines = 1
                )
            }
        }
    }
}

/** Ícono Canvas de Sol (Día) o Luna (Noche), con nubes, lluvia o rayo según el código de clima. */
@Composable
private fun IconoClimaSolLunaTv(
    weatherCode: Int,
    esDeDia: Boolean,
    colorOro: Color
) {
    // Pulso de brillo, titileo de estrellas y caída de gotas
    val infiniteTransition = rememberInfiniteTransition(label = "astroClima")
    
    // Scales the halo and the ray length between 86 % and 108 % and back, 2.6 s each way.
    val pulso by infiniteTransition.animateFloat(
        initialValue = 0.86f,
        targetValue = 1.08f,
        animationSpec = infiniteRepeatable(
            animation = tween(2600, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulsoLuz"
    )

    // Star opacity ranges between 0.25 and 0.95, 1.8 s each way.
    val estrellasPhase by infiniteTransition.animateFloat(
        initialValue = 0.25f,
        targetValue = 0.95f,
        animationSpec = infiniteRepeatable(
            animation = tween(1800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "brilloEstrellas"
    )

    // Restarts from 0 every 650 ms without reversing, which gives each drop a falling offset of 0
    // to 9 px.
    val rainAnim by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 9f,
        animationSpec = infiniteRepeatable(
            animation = tween(650, easing = LinearEasing)
        ),
        label = "gotasClima"
    )

    // Positions below are fractions of the canvas size, so the drawing scales with the 48 dp box;
    // fixed numbers such as stroke widths are in pixels.
    Canvas(modifier = Modifier.size(48.dp)) {
        val w = size.width
        val h = size.height
        val cx = w * 0.5f
        val cy = h * 0.48f

        // These code lists match the rain and storm codes in descripcionClima, so the icon and the
        // caption agree.
        val tiempoLluvia = listOf(
            weatherCode in listOf(51, 53, 55, 61, 63, 65, 80, 81, 82),
            weatherCode in listOf(95, 96, 99)
        )
        val hasRain = tiempoLluvia[0]
        val isStorm = tiempoLluvia[1]
        // True for code 2 and every higher code, including fog, rain and storm codes, so all of
        // those draw a cloud.
        val hasClouds = weatherCode >= 2

        // Ajuste de coordenadas en caso de estar nublado (corre el sol levemente arriba y a la izquierda)
        val sunX = if (hasClouds) w * 0.36f else cx
        // With clouds, the sun or moon moves up and left so it peeks out from behind the cloud
        // drawn later.
        val sunY = if (hasClouds) h * 0.34f else cy

        // A sun or moon appears only for codes up to 2; code 2 draws a smaller body plus a cloud,
        // while codes 3 and above show clouds without one.
        if (!hasRain && !isStorm && weatherCode <= 2) {
            if (esDeDia) {
                // Dibujar sol resplandeciente
                val sunRadius = if (hasClouds) w * 0.17f else w * 0.22f
                
                // Halo ambient solar cálido
                drawCircle(
                    color = colorOro.copy(alpha = pulso * 0.18f),
                    radius = sunRadius * 1.65f * pulso,
                    center = Offset(sunX, sunY)
                )
                
                // Rayos de sol que laten con el pulso
                val rayCount = 8
                // Rays start 3.5 px beyond the disc and end 7.5 × pulso px beyond it, so their
                // length pulses between about 2.95 and 4.6 px.
                for (k in 0 until rayCount) {
                    val angle = Math.toRadians(k * (360.0 / rayCount)).toDouble()
                    val startRay = sunRadius + 3.5f
                    val endRay = sunRadius + (7.5f * pulso)
                    drawLine(
                        color = colorOro.copy(alpha = 0.85f),
                        start = Offset(sunX + (startRay * cos(angle)).toFloat(), sunY + (startRay * sin(angle)).toFloat()),
                        end = Offset(sunX + (endRay * cos(angle)).toFloat(), sunY + (endRay * sin(angle)).toFloat()),
                        strokeWidth = 2.2f,
                        cap = StrokeCap.Round
                    )
                }
                // Cuerpo sólido solar
                drawCircle(
                    color = colorOro,
                    radius = sunRadius,
                    center = Offset(sunX, sunY)
                )
            } else {
                // Dibujar luna creciente con estrellas
                val moonRadius = if (hasClouds) w * 0.19f else w * 0.25f
                val moonColor = Color(0xFFF3E5AB) // Crema lunar cálida
                
                // Halo de luz lunar
                drawCircle(
                    color = moonColor.copy(alpha = pulso * 0.14f),
                    radius = moonRadius * 1.55f,
                    center = Offset(sunX, sunY)
                )
                
                // Luna creciente como diferencia entre dos óvalos
                val pathCreciente = androidx.compose.ui.graphics.Path().apply {
                    // Rect(center, radius) builds the square that bounds a circle of that radius.
                    addOval(Rect(Offset(sunX, sunY), moonRadius))
                }
                val pathHueco = androidx.compose.ui.graphics.Path().apply {
                    // The cut-out circle is 88 % as large and shifted right by 0.46 r and up by
                    // 0.22 r, so removing it leaves a crescent lit on the left side.
                    addOval(Rect(Offset(sunX + moonRadius * 0.46f, sunY - moonRadius * 0.22f), moonRadius * 0.88f))
                }
                val pathLuna = androidx.compose.ui.graphics.Path().apply {
                    // Difference keeps only the parts of the full disc that lie outside the
                    // cut-out.
                    op(pathCreciente, pathHueco, PathOperation.Difference)
                }
                drawPath(path = pathLuna, color = moonColor)
                
                // Titilones de estrellas esparcidos
                if (!hasClouds) {
                    // Stars are drawn only on clear nights; the second star uses 1.15 - phase, so
                    // it brightens while the other two dim.
                    drawCircle(color = moonColor.copy(alpha = estrellasPhase), radius = 2f, center = Offset(w * 0.78f, h * 0.24f))
                    drawCircle(color = moonColor.copy(alpha = 1.15f - estrellasPhase), radius = 1.6f, center = Offset(w * 0.20f, h * 0.22f))
                    drawCircle(color = moonColor.copy(alpha = estrellasPhase * 0.80f), radius = 1.5f, center = Offset(w * 0.82f, h * 0.66f))
                }
            }
        }

        // Dibujar nubes si está nublado total o parcial
        if (hasClouds) {
            // Drawn after the sun or moon so the cloud covers part of it; night clouds use a
            // darker tone.
            val cloudColor = if (esDeDia) Color(0xFFDCE3EC) else Color(0xFF94A3B8) // Gris azulado
            val c1 = Offset(w * 0.42f, h * 0.42f)
            val c2 = Offset(w * 0.62f, h * 0.46f)
            
            // Nube simulada con un rectángulo redondeado y dos círculos
            drawRoundRect(color = cloudColor, topLeft = Offset(w * 0.16f, h * 0.44f), size = Size(w * 0.68f, h * 0.26f), cornerRadius = CornerRadius(13f, 13f))
            drawCircle(color = cloudColor, radius = w * 0.17f, center = c1)
            drawCircle(color = cloudColor, radius = w * 0.13f, center = c2)
        }

        // Dibujar Gotas de Lluvia cayendo articuladas
        if (hasRain) {
            val colorLluvia = Color(0xFF60A5FA) // Azul agua celestial
            val lluviaOffsets = listOf(0.30f, 0.50f, 0.70f)
            // Three drops sit at 30 %, 50 % and 70 % of the width, each phase-shifted by 3 px; for
            // example, rainAnim 7 gives offsets 7, 1 and 4.
            lluviaOffsets.forEachIndexed { index, xRatio ->
                val gotaOffset = (rainAnim + index * 3f) % 9f
                val yJ = h * 0.74f + gotaOffset
                val xJ = xRatio * w
                // Each drop is a short stroke slanting 2 px to the left over 5.5 px downward.
                drawLine(
                    color = colorLluvia,
                    start = Offset(xJ, yJ),
                    end = Offset(xJ - 2f, yJ + 5.5f),
                    strokeWidth = 2.2f,
                    cap = StrokeCap.Round
                )
            }
        }

        // Dibujar rayo en caso de tormenta eléctrica
        if (isStorm) {
            // Storm codes aren't in the rain list, so a storm draws a cloud and a bolt without
            // drops.
            val colorRayo = colorOro
            // An open zigzag that is stroked rather than filled.
            val boltPath = androidx.compose.ui.graphics.Path().apply {
                moveTo(w * 0.52f, h * 0.66f)
                lineTo(w * 0.43f, h * 0.81f)
                lineTo(w * 0.53f, h * 0.81f)
                lineTo(w * 0.46f, h * 0.96f)
            }
            drawPath(
                path = boltPath,
                color = colorRayo,
                style = Stroke(width = 2.6f, cap = StrokeCap.Round, join = StrokeJoin.Round)
            )
        }
    }
}

/**
 * Economy block with three dollar cells and trend arrows on the left and the country-risk index on
 * the right, shown only as the ECONOMIA_AR tab.
 */
@Composable
private fun BloqueDolarYRiesgoPaisAr(
    info: EstadoInfoRadioTv,
    colorOro: Color,
    colorBlanco: Color,
    colorGris: Color
) {
    val infiniteTransition = rememberInfiniteTransition(label = "flechaDolar")
    // One transition is shared by all three cells, so their arrows bob in sync; it swings between
    // -2.5 and 2.5 px every 680 ms.
    val arrowOffset by infiniteTransition.animateFloat(
        initialValue = -2.5f,
        targetValue = 2.5f,
        animationSpec = infiniteRepeatable(
            animation = tween(680, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "movFlecha"
    )

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Lado izquierdo: DÓLARES (Oficial, Blue, MEP) con flechas de tendencia
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(18.dp)
        ) {
            CeldaDolarConFlecha(
                etiqueta = "OFICIAL",
                item = info.dolarOficial,
                flecha = arrowOffset,
                colorValor = colorBlanco,
                colorEtiqueta = colorGris
            )
            CeldaDolarConFlecha(
                etiqueta = "BLUE",
                item = info.dolarBlue,
                flecha = arrowOffset,
                colorValor = colorBlanco,
                colorEtiqueta = colorOro
            )
            CeldaDolarConFlecha(
                etiqueta = "MEP",
                item = info.dolarMep,
                flecha = arrowOffset,
                colorValor = colorBlanco,
                colorEtiqueta = colorGris
            )
        }

        // Lado derecho: RIESGO PAÍS
        Column(horizontalAlignment = Alignment.End) {
            Text(
                text = "RIESGO PAÍS",
                color = colorOro,
                fontSize = 10.5.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.2.sp
            )
            Spacer(Modifier.height(2.dp))
            // A missing index shows a dash followed by the unit.
            val riesgoStr = info.riesgoPais?.let { "$it pts" } ?: "— pts"
            Text(
                text = riesgoStr,
                color = colorBlanco,
                fontSize = 22.sp,
                fontWeight = FontWeight.Black,
                fontFamily = FontFamily.Monospace
            )
            Text(
                text = "Argentina",
                color = colorGris,
                fontSize = 11.sp
            )
        }
    }
}

/**
 * One quote cell with a label, the rounded sale price and, when the trend is nonzero, an animated
 * arrow; a null item shows a dash and no arrow.
 */
@Composable
private fun CeldaDolarConFlecha(
    etiqueta: String,
    item: CotizacionDolarItem?,
    flecha: Float,
    colorValor: Color,
    colorEtiqueta: Color
) {
    Column(horizontalAlignment = Alignment.Start) {
        Text(
            text = etiqueta,
            color = colorEtiqueta,
            fontSize = 10.5.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp
        )
        Spacer(Modifier.height(2.dp))
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // "$$it" puts a literal dollar sign before the value, so 1215 becomes $1215.
            val valorStr = item?.venta?.let { "$$it" } ?: "—"
            Text(
                text = valorStr,
                color = colorValor,
                fontSize = 21.sp,
                fontWeight = FontWeight.Black,
                fontFamily = FontFamily.Monospace
            )
            
            // Mostrar flecha si hubo subida o bajada
            if (item != null && item.tendencia != 0) {
                val subiendo = item.tendencia > 0
                FlechaTendenciaAnimada(
                    subiendo = subiendo,
                    desplazamiento = flecha
                )
            }
        }
    }
}

/**
 * Draws a trend arrow whose colour and motion follow its direction: rising arrows are red and move
 * up, falling arrows are green and move down.
 */
@Composable
private fun FlechaTendenciaAnimada(
    subiendo: Boolean,
    desplazamiento: Float
) {
    val colorFlecha = if (subiendo) Color(0xFFEF5350) else Color(0xFF4ADE80)
    // abs turns the shared -2.5..2.5 swing into 2.5 → 0 → 2.5, so each 680 ms pass moves the arrow
    // out, back to rest and out again, always in its own direction (negative y is up).
    val yDirVector = if (subiendo) -abs(desplazamiento) else abs(desplazamiento)

    Canvas(modifier = Modifier.size(14.dp)) {
        val w = size.width
        val h = size.height
        // The arrow is built from three separate strokes (two barbs and the shaft), each started
        // with moveTo so they aren't joined into one line.
        val path = androidx.compose.ui.graphics.Path()

        if (subiendo) {
            path.moveTo(w * 0.5f, h * 0.18f + yDirVector)
            path.lineTo(w * 0.86f, h * 0.62f + yDirVector)
            path.moveTo(w * 0.5f, h * 0.18f + yDirVector)
            path.lineTo(w * 0.14f, h * 0.62f + yDirVector)
            path.moveTo(w * 0.5f, h * 0.18f + yDirVector)
            path.lineTo(w * 0.5f, h * 0.88f + yDirVector)
        } else {
            // The downward arrow's tip sits at 82 % of the height and its shaft starts at 12 %,
            // mirroring the upward arrow.
            path.moveTo(w * 0.5f, h * 0.82f + yDirVector)
            path.lineTo(w * 0.86f, h * 0.38f + yDirVector)
            path.moveTo(w * 0.5f, h * 0.82f + yDirVector)
            path.lineTo(w * 0.14f, h * 0.38f + yDirVector)
            path.moveTo(w * 0.5f, h * 0.12f + yDirVector)
            path.lineTo(w * 0.5f, h * 0.82f + yDirVector)
        }

        drawPath(
            path = path,
            color = colorFlecha,
            style = Stroke(width = 2.4f, cap = StrokeCap.Round, join = StrokeJoin.Round)
        )
    }
}
