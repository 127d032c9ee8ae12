/*
 * Supplies the app's TV channel and radio catalogs: two built-in lists, plus ways to replace or
 * extend them from the network. A downloaded JSON catalog is checked by the parser, and any
 * section it leaves empty is filled from the built-in lists. A fetched M3U playlist adds music
 * channels on top of the built-in channels. Theme choices are reported by a POST whose result is
 * ignored. Every network method blocks the calling thread on HttpURLConnection and catches every
 * exception. On failure each one returns null, returns the built-in list, or does nothing, and
 * never throws to the caller.
 */
package ar.belnoren.lavitrola.tv

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

/**
 * A Kotlin object is a single shared instance, so the two lists below are built once and shared by
 * every caller; listOf gives read-only lists that callers cannot change.
 */
object CatalogoAutonomoTv {

    /**
     * Built-in channel list, used whenever the live catalog has no valid channels and as the base
     * of the playlist sync. Its arguments are in the same order the parser fills them: id, name,
     * country code, category, stream URL, now-playing text. Entries are told apart by id, not by
     * URL, so one stream can sit under two categories with two different ids.
     */
    val canalesElTuboCurados = listOf(
        // --- MÚSICA ---
        CanalTuboTv("30a-music", "30A Music Live", "US", "Música", "https://30a-tv.com/music.m3u8", "Sesiones Acústicas, Rock & Indie"),
        CanalTuboTv("70-80-clasicos", "70-80 TV Clásicos", "IT", "Música", "https://585b674743bbb.streamlock.net/9050/9050/playlist.m3u8", "Videoclips Clásicos 70s & 80s"),
        CanalTuboTv("argentinisima", "Argentinísima Satelital", "AR", "Música", "https://stream1.sersat.com/hls/argentinisima.m3u8", "Folklore, Tango & Cultura Argentina"),
        CanalTuboTv("beats-radio", "Beats Radio Visual", "AR", "Música", "https://videostream.shockmedia.com.ar:19360/beatsradio/beatsradio.m3u8", "Música Electrónica & Hits 24h"),
        CanalTuboTv("1hd-music", "1HD Music Television", "INT", "Música", "http://176.118.197.101/1HD/index.m3u8", "Videoclips HD 24h"),
        CanalTuboTv("7s-music", "7S Music", "INT", "Música", "https://cdn.pishow.tv/ott/live/1257/master.m3u8", "Música & Hits Internacionales"),
        CanalTuboTv("4-music", "4 Music TV", "INT", "Música", "https://musichls.persiana.live/hls/stream.m3u8", "Videoclips & Pop Internacional"),
        
        // --- SEÑALES PROVINCIALES ---
        CanalTuboTv("aire-santafe", "Aire de Santa Fe", "AR", "Provincias", "https://mdstrm.com/live-stream-playlist/6931a0eb06778645348008e0.m3u8", "Santa Fe • Actualidad & Radio Visual"),
        CanalTuboTv("abtv-bariloche", "ABTV Bariloche", "AR", "Provincias", "https://videostream.shockmedia.com.ar/hls/abtvbariloche/abtvbariloche.m3u8", "Patagonia & Bariloche en Vivo"),
        CanalTuboTv("5tv-corrientes", "5tv Corrientes", "AR", "Provincias", "https://617c5175c970b.streamlock.net:4444/tvcinco/live1/playlist.m3u8", "Corrientes • Señal Provincial en Vivo"),
        CanalTuboTv("azahares-tv", "Azahares Radiovisual", "AR", "Provincias", "https://streamyes.alsolnet.com/azaharesfm/live/playlist.m3u8", "Radio Visual Argentina en Vivo"),
        
        // --- NOTICIAS ---
        CanalTuboTv("cn247", "24/7 Canal de Noticias", "AR", "Noticias", "https://panel.host-live.com:19360/cn247tv/cn247tv.m3u8", "Noticias de Argentina 24h"),
        CanalTuboTv("dw-espanol", "DW Español", "DE", "Noticias", "https://dwamdstream104.akamaized.net/hls/live/2015530/dwstream104/index.m3u8", "Documentales y Noticias Internacionales"),
        
        // --- LA YAPA (Señales Curadas Extra) ---
        CanalTuboTv("yapa-13festival", "13 Festival en Vivo", "CL", "La Yapa", "https://origin.dpsgo.com/ssai/event/Nftd0fM2SXasfDlRphvUsg/master.m3u8", "La Yapa • Recitales & Festivales Latinos"),
        CanalTuboTv("yapa-13c", "13C Cultura & Arte", "CL", "La Yapa", "https://origin.dpsgo.com/ssai/event/GI-9cp_bT8KcerLpZwkuhw/master.m3u8", "La Yapa • Cultura, Música & Documentales"),
        CanalTuboTv("yapa-13humor", "13 Humor", "CL", "La Yapa", "https://origin.dpsgo.com/ssai/event/cKWySXKgSK-SzlJmESkOWw/master.m3u8", "La Yapa • Humor & Entretenimiento 24h"),
        CanalTuboTv("yapa-beats", "Beats Radio Visual", "AR", "La Yapa", "https://videostream.shockmedia.com.ar:19360/beatsradio/beatsradio.m3u8", "La Yapa • Radio Visual Electrónica 24h"),
        CanalTuboTv("yapa-aire", "Aire de Santa Fe Visual", "AR", "La Yapa", "https://mdstrm.com/live-stream-playlist/6931a0eb06778645348008e0.m3u8", "La Yapa • Radio Visual Argentina en Vivo"),
        CanalTuboTv("yapa-azahares", "Azahares Radiovisual", "AR", "La Yapa", "https://streamyes.alsolnet.com/azaharesfm/live/playlist.m3u8", "La Yapa • Señal Visual Argentina"),
        CanalTuboTv("yapa-rtve24h", "RTVE 24 Horas", "ES", "La Yapa", "https://rtvelivestream.rtve.es/rtvesec/24h/24h_main_dvr.m3u8", "La Yapa • Señal en Vivo España"),
        CanalTuboTv("yapa-opa", "¡OPA! TV Latino", "CR", "La Yapa", "https://5f1af61612fb5.streamlock.net/genteopa/videogenteopa_720p/playlist.m3u8", "La Yapa • Magazine en Español"),
        CanalTuboTv("yapa-88stereo", "88 Stereo Latino", "CO", "La Yapa", "http://k3.usastreams.com/CableLatino/88stereo/playlist.m3u8", "La Yapa • Radio Visual Latina"),
        CanalTuboTv("yapa-1hd", "1HD Music Television", "INT", "La Yapa", "http://176.118.197.101/1HD/index.m3u8", "La Yapa • Música & Videoclips HD"),
        CanalTuboTv("yapa-7smusic", "7S Music", "INT", "La Yapa", "https://cdn.pishow.tv/ott/live/1257/master.m3u8", "La Yapa • Música 24h"),
        CanalTuboTv("yapa-4music", "4 Music TV", "INT", "La Yapa", "https://musichls.persiana.live/hls/stream.m3u8", "La Yapa • Hits & Videos Internacionales")
    )

    /**
     * Built-in radio list, used when the live catalog has no valid radios. Its arguments are in
     * the order the parser fills them: id, name, dial label ("WEB" for online-only stations),
     * genre, country code, stream URL, region group.
     */
    val radiosCuradas = listOf(
        // --- ARGENTINA ---
        EmisoraRadioTv("mitre", "Radio Mitre", "AM 790", "Noticias & Talk", "AR", "https://playerservices.streamtheworld.com/api/livestream-redirect/AM790_56AAC.aac", "Argentina"),
        EmisoraRadioTv("la100", "La 100 FM", "FM 99.9", "Pop & Rock", "AR", "https://playerservices.streamtheworld.com/api/livestream-redirect/FM999_56AAC.aac", "Argentina"),
        EmisoraRadioTv("rockandpop", "Rock & Pop", "FM 95.9", "Rock", "AR", "https://playerservices.streamtheworld.com/api/livestream-redirect/ROCKANDPOPAAC.aac", "Argentina"),
        EmisoraRadioTv("aspen", "Aspen", "FM 102.3", "Clásicos 80s/90s", "AR", "https://playerservices.streamtheworld.com/api/livestream-redirect/ASPENAAC.aac", "Argentina"),
        EmisoraRadioTv("vorterix", "Vorterix", "FM 92.1", "Rock & Alternativo", "AR", "https://ice2.edge-apps.net/radio1_high-20057.audio", "Argentina"),
        EmisoraRadioTv("metro", "Metro", "FM 95.1", "Electrónica & Pop", "AR", "https://playerservices.streamtheworld.com/api/livestream-redirect/METROAAC.aac", "Argentina"),
        EmisoraRadioTv("urbanaplay", "Urbana Play", "FM 104.3", "Magazine & Música", "AR", "https://vmf.edge-apps.net/playlist/urbana.m3u8/play.m3u8", "Argentina"),
        EmisoraRadioTv("la2x4", "La 2x4 Tango", "FM 92.7", "Tango", "AR", "https://media.radios.ar:9270/", "Argentina"),
        EmisoraRadioTv("folclorica", "Nacional Folklórica", "FM 98.7", "Folklore", "AR", "https://sa.mp3.icecast.magma.edge-access.net/sc_rad38", "Argentina"),
        EmisoraRadioTv("cadena3", "Cadena 3 Córdoba", "AM 700", "Federal & Música", "AR", "https://playerservices.streamtheworld.com/api/livestream-redirect/radio3.mp3", "Argentina"),

        // --- CUBA ---
        EmisoraRadioTv("cu-rebelde", "Radio Rebelde 96.7", "96.7 FM", "Noticias & Música", "CU", "https://theonestopradio.com/stream?url=https://icecast.teveo.cu/zrXXWK9F", "Español"),
        EmisoraRadioTv("cu-cmbf", "CMBF Musical Nacional", "FM", "Clásica & Cubana", "CU", "https://securestreams7.autopo.st/?uri=https://icecast.teveo.cu/Nbtz7HT3", "Español"),
        EmisoraRadioTv("cu-campesina", "Radio Campesina Cubana", "WEB", "Salsa & Son", "CU", "https://radiocampesinacubana.stream.laut.fm/radiocampesinacubana?uuid=d3b4c487-4315-d580-0c06-5c4da55102eb&t302=2026-11-27_07-53-05", "Español"),

        // --- US LATINO ---
        EmisoraRadioTv("mia-tu949", "Tú 94.9 Miami", "94.9 FM", "Hits & Vanguardia", "US-MIA", "https://stream.revma.ihrhls.com/zc577", "Español"),
        EmisoraRadioTv("mia-z92", "Z 92.3 FM Miami", "92.3 FM", "Salsa & Tropical", "US-MIA", "https://liveaudio.lamusica.com/MIA_WCMQ_icy", "Español"),
        EmisoraRadioTv("mia-elzol", "El Zol 95.3", "95.3 FM", "Latin Pop & Urbano", "US-MIA", "https://liveaudio.lamusica.com/ORL_WPYO_icy", "Español"),

        // --- AMÉRICA Y CARIBE ---
        EmisoraRadioTv("ve-rocafm", "RocaFM Clásicos Caracas", "WEB", "Clásicos 70s/80s/90s", "VE", "http://protostar.shoutca.st:8370/", "Español"),
        EmisoraRadioTv("sv-yxy", "YXY 105.7 El Salvador", "105.7 FM", "Latin Pop & Bachata", "SV", "http://158.69.200.1:8020/stream", "Español"),
        EmisoraRadioTv("sv-lamejor", "La Mejor 98.9 El Salvador", "98.9 FM", "Salsa & Tropical", "SV", "http://158.69.219.162:8024/stream", "Español"),
        EmisoraRadioTv("ec-laotra", "Radio La Otra 91.3", "91.3 FM", "Música & Cultura", "EC", "https://laotrafm.makrodigital.com/stream/laotrafmquito", "Español"),
        EmisoraRadioTv("pe-oxigeno", "Radio Oxígeno Perú", "102.1 FM", "Rock & Pop Clásico", "PE", "https://mdstrm.com/audio/5fab0687bcd6c2389ee9480c/live.m3u8", "Español"),
        EmisoraRadioTv("pe-rpp", "RPP Noticias Perú", "89.7 FM", "Noticias & Actualidad", "PE", "https://mdstrm.com/audio/5fab3416b5f9ef165cfab6e9/icecast.audio", "Español"),
        EmisoraRadioTv("bo-gigante", "Radio Gigante Bolivia", "94.9 FM", "Folklore & Latina", "BO", "https://cloudstream2032.conectarhosting.com:7311/;", "Español"),
        EmisoraRadioTv("py-abc", "ABC Cardinal 730 AM", "AM 730", "Noticias & Deportes", "PY", "http://sc.abc.com.py:8000/stream", "Español"),
        EmisoraRadioTv("gt-clasica", "Clásica 102.5 Guatemala", "102.5 FM", "Clásicos & Adulto", "GT", "https://playerservices.streamtheworld.com/api/livestream-redirect/CLASICA_1065AAC.aac", "Español"),
        EmisoraRadioTv("cr-urbano", "Urbano 106 Costa Rica", "105.9 FM", "Hits & Urbano", "CR", "https://usa18.fastcast4u.com/proxy/rmoohhrw?mp=/1", "Español"),
        EmisoraRadioTv("pa-omega", "Omega Stereo Panamá", "107.3 FM", "Classic Rock & Talk", "PA", "https://www.streaming507.net:8048/stream", "Español"),
        EmisoraRadioTv("do-salsa", "Salsa Dominicana", "WEB", "Salsa & Caribe", "DO", "http://radio.domiplay.net:2002/;", "Español"),
        
        // --- ROCK EN ESPAÑOL & EUROPA ---
        EmisoraRadioTv("rock-es-mx", "Rock en Español", "WEB", "Rock 80s/90s", "MX", "https://18193.live.streamtheworld.com:443/ACIR20_S01AAC.aac", "Español"),
        EmisoraRadioTv("cope-es", "COPE Madrid", "FM", "Actualidad & Música", "ES", "https://net1-cope-rrcast.flumotion.com/cope/net1-low.mp3", "Español"),
        
        // --- SUDAMÉRICA ---
        EmisoraRadioTv("caracol-co", "Caracol Radio", "100.9 FM", "Noticias & Talk", "CO", "https://playerservices.streamtheworld.com/api/livestream-redirect/CARACOL_RADIOAAC.aac", "Español"),
        EmisoraRadioTv("olimpica-co", "Olímpica Stereo", "104.9 FM", "Salsa & Latina", "CO", "https://playerservices.streamtheworld.com/api/livestream-redirect/OLP_MEDELLINAAC.aac", "Español"),
        EmisoraRadioTv("biobio-cl", "Bío-Bío Chile", "99.7 FM", "Noticias", "CL", "https://unlimited3-cl.dps.live/biobiosantiago/aac/icecast.audio", "Español"),
        EmisoraRadioTv("retro80-cl", "La Retro 80s Chile", "WEB", "Clásicos 80s", "CL", "https://s2.radio.co:80/s9ecef4f68/listen", "Español"),
        EmisoraRadioTv("montecarlo-uy", "Radio Monte Carlo", "CX 20", "Noticias & Música", "UY", "https://streamingcasazorrilla.innovanexo.com:8000/montecarlo.mp3", "Español"),

        // --- SELECCIÓN MUNDIAL CURADA ---
        EmisoraRadioTv("ht-mole", "Mole FM Haití", "WEB", "Compas & Caribe", "HT", "https://molefm-radio-stream.molefm.workers.dev/radio/stream.mp3", "Mundo"),
        EmisoraRadioTv("ht-konpa", "Konpa Mix Radio", "WEB", "Konpa & Kreyòl", "HT", "http://streaming.live365.com/a15951", "Mundo"),
        EmisoraRadioTv("br-mix", "Rádio Mix 106.3 FM", "106.3 FM", "Pop & Rock", "BR", "https://playerservices.streamtheworld.com/api/livestream-redirect/MIXFM_SAOPAULOAAC.aac", "Mundo"),
        EmisoraRadioTv("br-smooth", "Smooth Jazz Lounge", "WEB", "Jazz Lounge", "BR", "https://radio4.vip-radios.fm:18060/stream-128kmp3-SmoothJazzLounge", "Mundo"),
        EmisoraRadioTv("ca-rdmix", "RdMix Classic Rock", "WEB", "Rock 70s/80s/90s", "CA", "https://cast1.torontocast.com:4610/stream", "Mundo"),
        EmisoraRadioTv("fip", "FIP Radio Paris", "WEB", "Jazz & Eclectic", "FR", "https://icecast.radiofrance.fr/fip-hifi.aac", "Mundo"),
        EmisoraRadioTv("swissjazz", "Radio Swiss Jazz", "WEB", "Jazz Lounge", "CH", "https://stream.srg-ssr.ch/m/rsj/mp3_128", "Mundo"),
        EmisoraRadioTv("bbc-ws", "BBC World Service", "WEB", "Noticias & Cultura", "GB", "https://stream.live.vc.bbcmedia.co.uk/bbc_world_service", "Mundo"),
        EmisoraRadioTv("heart80s", "Heart 80s", "WEB", "Pop & Rock 80s", "GB", "https://media-ssl.musicradio.com/Heart80sMP3", "Mundo"),
        EmisoraRadioTv("classicvinyl", "Classic Vinyl HD", "WEB", "Clásicos & Lounge", "US", "https://icecast.walmradio.com:8443/classic", "Mundo"),
        EmisoraRadioTv("it-rai1", "Rai Radio 1", "FM", "Noticias & Italia", "IT", "http://icestreaming.rai.it/1.mp3", "Mundo"),
        EmisoraRadioTv("de-swr3", "SWR3 Alemania", "FM", "Pop & Rock", "DE", "https://liveradio.swr.de/sw282p3/swr3/play.mp3", "Mundo"),
        EmisoraRadioTv("jp-nhk", "NHK World Radio", "WEB", "Internacional", "JP", "https://nhkworld-radio.nhkworld.jp/hls/live/nhkworld-radio-media2/index.m3u8", "Mundo"),
        EmisoraRadioTv("au-pop80s", "80s 90s Super Pop", "WEB", "Pop & Hits", "AU", "https://s4.myradiostream.com:7344/listen.mp3?", "Mundo")
    )

    /**
     * Turns a JSON object with optional "el_tubo" and "radios" arrays into a catalog. It returns
     * null for null or blank input, for malformed JSON, and when neither array gives one valid
     * entry. Otherwise any side that came out empty is filled from the built-in list, so a
     * returned catalog never has an empty list.
     */
    fun parsearCatalogoVivoJson(jsonStr: String?): CatalogoVivoVps? {
        if (jsonStr.isNullOrBlank()) return null
        return try {
            val raiz = JSONObject(jsonStr)
            // optJSONArray gives null when a key is missing or is not an array, so a missing
            // section is treated like an empty one instead of throwing.
            val tuboArray = raiz.optJSONArray("el_tubo")
            val radiosArray = raiz.optJSONArray("radios")

            val elTuboLista = mutableListOf<CanalTuboTv>()
            if (tuboArray != null) {
                for (i in 0 until tuboArray.length()) {
                    // Array elements that are not JSON objects are skipped without failing the
                    // whole parse.
                    val obj = tuboArray.optJSONObject(i) ?: continue
                    // optString gives an empty string for a missing key, so the trim-and-blank
                    // test below rejects entries that lack an id, a name or a URL.
                    val id = obj.optString("id").trim()
                    val nombre = obj.optString("nombre").trim()
                    val streamUrl = obj.optString("streamUrl").trim()
                    // Only id, name and stream URL are required, and they are stored trimmed; the
                    // optional fields are stored as found, untrimmed.
                    if (id.isNotBlank() && nombre.isNotBlank() && streamUrl.isNotBlank()) {
                        // Missing optional fields fall back to country "INT", category "Música"
                        // and a generic now-playing text.
                        elTuboLista.add(CanalTuboTv(id, nombre, obj.optString("pais", "INT"), obj.optString("categoria", "Música"), streamUrl, obj.optString("epgAhora", "Señal Libre en Vivo")))
                    }
                }
            }

            val radiosLista = mutableListOf<EmisoraRadioTv>()
            if (radiosArray != null) {
                for (i in 0 until radiosArray.length()) {
                    val obj = radiosArray.optJSONObject(i) ?: continue
                    val id = obj.optString("id").trim()
                    val nombre = obj.optString("nombre").trim()
                    val streamUrl = obj.optString("streamUrl").trim()
                    // The same required-field rule applies to radios, with defaults of dial label
                    // "WEB", genre "Música", country "INT" and region "Mundo".
                    if (id.isNotBlank() && nombre.isNotBlank() && streamUrl.isNotBlank()) {
                        radiosLista.add(EmisoraRadioTv(id, nombre, obj.optString("frecuencia", "WEB"), obj.optString("genero", "Música"), obj.optString("pais", "INT"), streamUrl, obj.optString("region", "Mundo")))
                    }
                }
            }

            // For example, three valid channels and no "radios" key give those three channels plus
            // the full built-in radio list. Two arrays with no valid entries give null instead.
            if (elTuboLista.isEmpty() && radiosLista.isEmpty()) null else CatalogoVivoVps(
                elTuboLista.ifEmpty { canalesElTuboCurados },
                radiosLista.ifEmpty { radiosCuradas }
            )
        } catch (_: Exception) {
            // Any exception while parsing, such as a malformed document, is reported as null, the
            // same as having no catalog.
            null
        }
    }

    /**
     * Fetches the live catalog and returns its raw text only when the server answers 2xx. Because
     * of the check below, callers get null both on network failure and on a document the parser
     * rejects.
     */
    fun descargarCatalogoVpsJson(): String? {
        return try {
            val connection = URL("https://catalogo-tv.example/descargas/catalogo_vivo.json").openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            // Connecting may take up to 4000 ms, and each read on the stream may wait up to 5000
            // ms.
            connection.connectTimeout = 4000
            connection.readTimeout = 5000
            // Disabling caches and sending no-cache asks for a fresh copy each time, so a stale
            // catalog is not served from a cache.
            connection.useCaches = false
            connection.setRequestProperty("Cache-Control", "no-cache")
            // Reading responseCode sends the request and waits for the status line.
            val responseCode = connection.responseCode
            // On a non-2xx status the body is not read; the connection is closed and null is
            // returned.
            if (responseCode !in 200..299) {
                connection.disconnect()
                return null
            }
            // Reads the whole body into one string; Kotlin's bufferedReader decodes it as UTF-8,
            // and use closes the reader even if reading fails.
            val json = connection.inputStream.bufferedReader().use { it.readText() }
            connection.disconnect()
            // Solo se devuelve el JSON si contiene un catálogo válido
            if (parsearCatalogoVivoJson(json) != null) json else null
        } catch (_: Exception) {
            // Timeouts, DNS or I/O errors and bad responses all end up here and give null.
            null
        }
    }

    /**
     * Sends one JSON telemetry record saying a theme was applied. It returns nothing and swallows
     * every failure, so callers cannot tell whether the report arrived.
     */
    fun reportarTemaColmena(
        clienteId: String,
        plataforma: String,
        temaId: String,
        temaNombre: String
    ) {
        // A blank theme id sends nothing at all.
        if (temaId.isBlank()) return
        try {
            val connection = URL("https://catalogo-tv.example/api/colmena/telemetria").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            // Timeouts are shorter than in the catalog download, so a slow server holds the
            // calling thread for less time.
            connection.connectTimeout = 2500
            connection.readTimeout = 2500
            // doOutput must be true before the output stream is opened, or writing the request
            // body fails.
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            val payload = JSONObject().apply {
                put("cliente_id", clienteId)
                // Only the exact value "android_tv" is labelled as a TV; any other platform
                // string, including an empty one, is reported as mobile.
                put("sistema_operativo", if (plataforma == "android_tv") "Android TV" else "Android Mobile")
                put("plataforma", plataforma)
                put("tema_id", temaId)
                put("tema_nombre", temaNombre)
                // These two fields are always sent with the same fixed values, whatever the
                // arguments.
                put("pudo_usar", true)
                put("estado", "tema_sincronizado")
            }.toString()
            // String.toByteArray encodes as UTF-8, which matches the charset in the Content-Type
            // header; use closes the stream once the body is written.
            connection.outputStream.use { it.write(payload.toByteArray()) }
            // Reading responseCode completes the exchange; the value is ignored, so any status
            // counts as finished.
            connection.responseCode
            connection.disconnect()
        } catch (_: Exception) {}
    }

    /**
     * Downloads a music M3U playlist and returns the built-in channels followed by up to 25 new
     * channels taken from it. On a non-2xx status or any exception it returns the built-in list
     * alone, so the result is never empty.
     */
    fun sincronizarIptvMusicaOnline(): List<CanalTuboTv> {
        return try {
            val connection = URL("https://iptv-org.github.io/iptv/categories/music.m3u").openConnection() as HttpURLConnection
            connection.connectTimeout = 4000
            connection.readTimeout = 5000
            // As in the catalog download, reading responseCode sends the request.
            val responseCode = connection.responseCode
            if (responseCode !in 200..299) {
                connection.disconnect()
                return canalesElTuboCurados
            }
            val content = connection.inputStream.bufferedReader().use { it.readText() }
            connection.disconnect()
            val nuevos = mutableListOf<CanalTuboTv>()
            // Holds the name from the latest #EXTINF line until a matching stream line uses it.
            var nombreActual = ""
            for (linea in content.lines()) {
                val l = linea.trim()
                if (l.startsWith("#EXTINF:")) {
                    // The display name is the text after the last comma. For example, `#EXTINF:-1
                    // tvg-id="x",Rock TV HD` gives "Rock TV HD", and a name that itself contains a
                    // comma keeps only its last part.
                    nombreActual = l.substringAfterLast(",").trim()
                } else if (l.startsWith("http") && nombreActual.isNotBlank() && l.contains(".m3u8")) {
                    // The id is lowercased, each run of characters outside a–z and 0–9 becomes one
                    // hyphen, and the result is cut to 24 characters after the prefix. "Rock TV
                    // HD" gives "iptv-rock-tv-hd", and accented letters also become hyphens, so
                    // "Música" gives "m-sica". Names that match in their first 24 slug characters
                    // get the same id.
                    val id = "iptv-" + nombreActual.lowercase().replace(Regex("[^a-z0-9]+"), "-").take(24)
                    // If an id is already taken, the first channel to claim it wins and later ones
                    // are dropped.
                    if (canalesElTuboCurados.none { it.id == id } && nuevos.none { it.id == id }) {
                        nuevos.add(
                            CanalTuboTv(id, nombreActual.take(36), "INT", "Música", l, "IPTV-org • Señal Musical Libre")
                        )
                    }
                    // The cap counts only channels actually added, and it is checked after each
                    // paired stream line; the loop stops as soon as 25 have been collected.
                    if (nuevos.size >= 25) break
                    // Clearing the name means a later URL line with no new #EXTINF before it is
                    // ignored instead of reusing the old name.
                    nombreActual = ""
                }
            }
            // Built-in channels come first and new ones follow in playlist order; the result is a
            // new list, and the built-in list is left unchanged.
            canalesElTuboCurados + nuevos
        } catch (_: Exception) {
            // Network and read errors fall back to the built-in channels only, and any channels
            // collected before the error are dropped.
            canalesElTuboCurados
        }
    }
}
