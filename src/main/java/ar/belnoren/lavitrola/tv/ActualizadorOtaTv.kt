/*
 * Checks whether a newer Android TV build has been published and, when asked, downloads and
 * installs it. verificarActualizacionDisponible reads the installed version code and queries a
 * fixed cloud manifest, then an optional bridge on a PC host. It returns the first android_tv
 * entry whose versionCode is higher. descargarEInstalarApk streams the APK into the cache
 * directory, reports progress on the main thread, and checks that the package name and signatures
 * match the installed app before handing the file to the system installer through a FileProvider.
 * Network and file work runs on Dispatchers.IO, callbacks and startActivity run on
 * Dispatchers.Main, and the object keeps no mutable state.
 */
package ar.belnoren.lavitrola.tv

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * =========================================================================
 * ACTUALIZADOR OTA TV
 * =========================================================================
 * Comprueba versiones de App contra el ecosistema de LaVitrola (Nube o PC)
 * y descarga e instala la actualización del APK.
 */
object ActualizadorOtaTv {

    /**
     * The cloud manifest is always queried first; its android_tv object supplies versionCode,
     * versionName, urlApk, notas and obligatorio.
     */
    private const val URL_MANIFIESTO_CLOUD = "https://ota-downloads.example/descargas/versiones.json"

    /**
     * Obtiene el código de versión actual de la aplicación instalada en el televisor.
     */
    fun obtenerVersionCodeInstalada(context: Context): Int {
        // Any failure reading the package info falls back to a fixed code, which then becomes the
        // baseline that server versionCodes are compared against.
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            // From API 28 the long version code is read and narrowed to Int, while older releases
            // only expose the deprecated int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                info.versionCode
            }
        } catch (e: Exception) {
            210 // Valor por defecto si no se puede leer el paquete
        }
    }

    /**
     * Obtiene el nombre comercial de la versión actual.
     */
    fun obtenerVersionNameInstalada(context: Context): String {
        return try {
            // A null versionName and a failed lookup both yield the same fixed default string.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "2.1.0"
        } catch (e: Exception) {
            "2.1.0"
        }
    }

    /**
     * Verifica en segundo plano si hay una nueva versión de LaVitrola disponible.
     * 1. Consulta primero el manifiesto oficial en la Nube (HTTPS).
     * 2. Si se indica un host de PC, también consulta el puente local (HTTP).
     */
    suspend fun verificarActualizacionDisponible(
        context: Context,
        hostPcOpcional: String? = null
    ): InfoActualizacionOtaTv? = withContext(Dispatchers.IO) {
        // Read once before the loop so every source is compared against the same installed code.
        val versionInstalada = obtenerVersionCodeInstalada(context)
        
        // Order matters: the cloud manifest is tried before the PC bridge, and the loop returns on
        // the first source that offers a newer build.
        val basesConsulta = mutableListOf<String>()
        basesConsulta.add(URL_MANIFIESTO_CLOUD)
        
        // A null, empty or whitespace-only host skips the local bridge, leaving the cloud as the
        // only source.
        if (!hostPcOpcional.isNullOrBlank()) {
            basesConsulta.add("http://$hostPcOpcional:8443/api/version_ecosistema")
        }

        for (url in basesConsulta) {
            try {
                // A non-200 reply, a timeout or a network error makes descargarJson return null,
                // so that source is skipped without any error being reported.
                val response = descargarJson(url, 3500)
                if (response != null) {
                    val json = JSONObject(response)
                    // Solo se tienen en cuenta los bloques android_tv de versiones.json
                    val tvObj = json.optJSONObject("android_tv")
                    if (tvObj != null) {
                        // A missing versionCode reads as 0, which cannot exceed a positive
                        // installed code, so such an entry does not trigger an update.
                        val codigoServidor = tvObj.optInt("versionCode", 0)
                        val nombreServidor = tvObj.optString("versionName", "2.1.0")
                        val urlApkServidor = tvObj.optString("urlApk", "https://ota-downloads.example/descargas/LaVitrola_v2.0.0_AndroidTV.apk")
                        val changelogServidor = tvObj.optString("notas", "6 escenarios visuales (Royal Gallery 3D, Osciloscopio, Vúmetros McIntosh, Karaoke Pelota, Espejo WebGL y Discoteca) + Control JSON y Actualizador OTA.")
                        // Read from the manifest root, not from the android_tv block.
                        val ultimaModOta = json.optString("ultima_actualizacion", "2026-11-20")
                        val esObligatorio = tvObj.optBoolean("obligatorio", false)

                        // The comparison is strictly greater, so equal or lower codes fall through
                        // to the next source. For example, with 30 installed and 32 in the cloud,
                        // the result returns at once and the bridge is never queried; with cloud
                        // 30 and bridge 35, the bridge entry is returned.
                        if (codigoServidor > versionInstalada) {
                            return@withContext InfoActualizacionOtaTv(
                                codigoServidor,
                                nombreServidor,
                                urlApkServidor,
                                changelogServidor,
                                ultimaModOta,
                                esObligatorio
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Continúa con la siguiente base de consulta
            }
        }
        // Reached when every source failed, lacked an android_tv block, or offered no higher code.
        return@withContext null
    }

    /**
     * Descarga el APK directamente al cache de la app y lanza el instalador del sistema.
     */
    suspend fun descargarEInstalarApk(
        context: Context,
        urlApk: String,
        alProgreso: (Int) -> Unit,
        alError: (String) -> Unit
    ) = withContext(Dispatchers.IO) {
        // Declared outside the try so finally can disconnect it on every path, including the early
        // return and exceptions.
        var conn: HttpURLConnection? = null
        try {
            val directorioCache = context.cacheDir
            // With a fixed file name, each download replaces the previous one instead of piling up
            // copies in the cache.
            val archivoApk = File(directorioCache, "LaVitrola_AndroidTV_Update.apk")
            
            // Limpiar archivos antiguos si existen
            if (archivoApk.exists()) {
                archivoApk.delete()
            }

            val url = URL(urlApk)
            conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 10000
            conn.readTimeout = 20000
            conn.instanceFollowRedirects = true

            // Any 2xx status counts as success here, unlike descargarJson, which needs exactly
            // 200.
            if (conn.responseCode in 200..299) {
                // contentLength is -1 when the server sends no length; progress then stays at 0
                // until the final 100.
                val totalSize = conn.contentLength
                var downloaded = 0L
                val buffer = ByteArray(32768)
                
                conn.inputStream.use { input ->
                    FileOutputStream(archivoApk).use { output ->
                        var bytesLeidos: Int
                        while (input.read(buffer).also { bytesLeidos = it } != -1) {
                            output.write(buffer, 0, bytesLeidos)
                            downloaded += bytesLeidos
                            // Multiplying before dividing keeps integer precision: 1,250,000 of
                            // 5,000,000 bytes gives 125,000,000 / 5,000,000 = 25. coerceIn caps
                            // the value at 100 if more bytes arrive than were announced.
                            val progreso = if (totalSize > 0) ((downloaded * 100) / totalSize).toInt().coerceIn(0, 100) else 0
                            // Progress is posted on the main thread after every chunk read (up to
                            // 32 KB), so the callback can touch UI directly.
                            withContext(Dispatchers.Main) {
                                alProgreso(progreso)
                            }
                        }
                        output.flush()
                    }
                }

                // Runs after both streams are closed, so the archive on disk is complete. A
                // mismatch deletes the file and reports through alError without launching the
                // installer.
                if (!apkFirmadoComoInstalada(context, archivoApk)) {
                    archivoApk.delete()
                    withContext(Dispatchers.Main) {
                        alError("La actualización descargada no tiene la firma de la aplicación instalada")
                    }
                    return@withContext
                }

                // A final 100 is sent even if the loop already reached it, and the installer is
                // started from the main thread.
                withContext(Dispatchers.Main) {
                    alProgreso(100)
                    lanzarInstaladorApk(context, archivoApk, urlApk)
                }
            } else {
                withContext(Dispatchers.Main) {
                    alError("No se pudo descargar la actualización (HTTP ${conn.responseCode})")
                }
            }
        } catch (e: Exception) {
            // Exceptions from URL parsing, connecting, writing or the callbacks themselves all end
            // here as a single error message.
            withContext(Dispatchers.Main) {
                alError("Error al descargar actualización: ${e.localizedMessage ?: "Red interrumpida"}")
            }
        } finally {
            try {
                conn?.disconnect()
            } catch (e: Exception) {}
        }
    }

    /**
     * Dispara el instalador integrado de Android (o envía al navegador si falla el FileProvider).
     */
    private fun lanzarInstaladorApk(context: Context, archivoApk: File, urlRespaldo: String) {
        try {
            // The authority must match a FileProvider declared as the package name plus
            // ".fileprovider". If it does not, or the file lies outside its configured paths, an
            // exception switches to the fallback.
            val uriApk: Uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                archivoApk
            )
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uriApk, "application/vnd.android.package-archive")
                // The read grant lets the installer open the content URI, and NEW_TASK is needed
                // because the context may not be an Activity.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // Abrir directamente la URL del APK en el navegador o gestor de descargas del sistema
            try {
                // The fallback opens the original download URL in whichever app handles it; a
                // failure here is swallowed, so the caller sees no error.
                val inetIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlRespaldo)).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(inetIntent)
            } catch (e2: Exception) {
                // Ignorar
            }
        }
    }

    /**
     * Comprueba que el APK descargado sea del mismo paquete y tenga las mismas firmas que la app instalada.
     */
    @Suppress("DEPRECATION")
    private fun apkFirmadoComoInstalada(context: Context, archivoApk: File): Boolean {
        return try {
            val pm = context.packageManager
            val flags = PackageManager.GET_SIGNATURES
            // Null when the file cannot be parsed as an APK, which rejects it.
            val infoApk = pm.getPackageArchiveInfo(archivoApk.absolutePath, flags) ?: return false
            if (infoApk.packageName != context.packageName) return false
            // Signatures are compared as sets of char strings, so their order does not matter. An
            // empty set is rejected even when the installed set is also empty.
            val firmasApk = infoApk.signatures?.map { it.toCharsString() }?.toSet().orEmpty()
            val firmasInstaladas = pm.getPackageInfo(context.packageName, flags)
                .signatures?.map { it.toCharsString() }?.toSet().orEmpty()
            firmasApk.isNotEmpty() && firmasApk == firmasInstaladas
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns the body text only on HTTP 200. Any other status or exception yields null, and the
     * connection is disconnected in every case.
     */
    private fun descargarJson(urlStr: String, timeoutMs: Int): String? {
        var conn: HttpURLConnection? = null
        return try {
            val url = URL(urlStr)
            conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = timeoutMs
            conn.readTimeout = timeoutMs
            // Asks caches along the way not to serve a stale manifest, so a newly published
            // version is seen.
            conn.setRequestProperty("Cache-Control", "no-cache")

            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                conn.inputStream.bufferedReader().use { it.readText() }
            } else {
                null
            }
        } catch (e: Exception) {
            null
        } finally {
            try {
                conn?.disconnect()
            } catch (e: Exception) {}
        }
    }
}
