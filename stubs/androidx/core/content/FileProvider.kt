/*
 * Stand-in for androidx.core's FileProvider (an AAR, not served here): the content URI that names a
 * file under the provider's authority, as the installer intent carries it.
 */
package androidx.core.content

import android.content.Context
import android.net.Uri
import java.io.File

open class FileProvider {
    companion object {
        @JvmStatic
        fun getUriForFile(context: Context, authority: String, file: File): Uri {
            val ruta = file.canonicalPath
            val raiz = context.cacheDir.canonicalPath
            require(ruta.startsWith("$raiz/")) { "Failed to find configured root that contains $ruta" }
            return Uri.Builder().scheme("content").authority(authority)
                .appendPath("cache").appendEncodedPath(Uri.encode(ruta.removePrefix("$raiz/"), "/")).build()
        }
    }
}
