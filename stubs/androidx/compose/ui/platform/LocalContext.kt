/*
 * Stand-in for Compose's Android LocalContext (not in Compose for Desktop): setContent provides the
 * activity.
 */
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("LocalContext sin proveer") }
