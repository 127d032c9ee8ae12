/*
 * Stand-in for androidx.activity.compose.setContent (Compose's Android glue is not served here). It
 * holds a 1280x720 ImageComposeScene (TV density) that provides LocalContext and
 * LocalLifecycleOwner and runs on Dispatchers.Main, the Android main looper. It does what Android's
 * ComposeView does with keys: the activity's key events go to the scene first, D-pad arrows that no
 * node takes move the focus, DPAD_CENTER and ENTER reach the focused node, and what stays unused
 * reaches Activity.onKeyDown. A frame runs on the main looper whenever the scene is invalid.
 */
package androidx.activity.compose

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.Density
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.Dispatchers
import android.view.KeyEvent as TeclaAndroid

private val teclasCompose = mapOf(
    TeclaAndroid.KEYCODE_DPAD_UP to Key.DirectionUp,
    TeclaAndroid.KEYCODE_DPAD_DOWN to Key.DirectionDown,
    TeclaAndroid.KEYCODE_DPAD_LEFT to Key.DirectionLeft,
    TeclaAndroid.KEYCODE_DPAD_RIGHT to Key.DirectionRight,
    TeclaAndroid.KEYCODE_DPAD_CENTER to Key.Enter,
    TeclaAndroid.KEYCODE_ENTER to Key.Enter,
)

private val movimientos = mapOf(
    TeclaAndroid.KEYCODE_DPAD_UP to FocusDirection.Up,
    TeclaAndroid.KEYCODE_DPAD_DOWN to FocusDirection.Down,
    TeclaAndroid.KEYCODE_DPAD_LEFT to FocusDirection.Left,
    TeclaAndroid.KEYCODE_DPAD_RIGHT to FocusDirection.Right,
)

@OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
fun ComponentActivity.setContent(parent: CompositionContext? = null, content: @Composable () -> Unit) {
    var foco: FocusManager? = null
    val escena = ImageComposeScene(1280, 720, Density(4f / 3f), Dispatchers.Main) {
        CompositionLocalProvider(LocalContext provides this, LocalLifecycleOwner provides this) {
            foco = LocalFocusManager.current
            content()
        }
    }
    this.escena = escena
    val principal = Handler(Looper.getMainLooper())
    val cuadro = object : Runnable {
        override fun run() {
            if (escena.hasInvalidations()) escena.render(SystemClock.uptimeMillis() * 1_000_000)
            principal.postDelayed(this, 16)
        }
    }
    principal.post(cuadro)
    manejadorTeclas = { evento ->
        val tecla = teclasCompose[evento.keyCode]
        val tipo = if (evento.action == TeclaAndroid.ACTION_DOWN) KeyEventType.KeyDown else KeyEventType.KeyUp
        val usada = tecla != null && escena.sendKeyEvent(KeyEvent(tecla, tipo))
        val movida = !usada && tipo == KeyEventType.KeyDown &&
            movimientos[evento.keyCode]?.let { foco?.moveFocus(it) } == true
        if (usada || movida) escena.render(SystemClock.uptimeMillis() * 1_000_000)
        usada || movida
    }
    lifecycle.addObserver(LifecycleEventObserver { _, evento ->
        if (evento == Lifecycle.Event.ON_DESTROY) {
            principal.removeCallbacks(cuadro)
            manejadorTeclas = null
            escena.close()
        }
    })
}
