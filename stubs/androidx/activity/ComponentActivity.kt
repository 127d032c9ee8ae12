/*
 * Stand-in for androidx.activity's ComponentActivity (Compose's Android glue is not served here):
 * an Activity that is a LifecycleOwner through a LifecycleRegistry, and whose key events go first
 * to the Compose scene that setContent gives it.
 */
package androidx.activity

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import androidx.compose.ui.ImageComposeScene
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

open class ComponentActivity : Activity(), LifecycleOwner {
    private val registro = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = registro

    /** The scene that setContent made; the launcher and tests render it. */
    var escena: ImageComposeScene? = null
        internal set
    internal var manejadorTeclas: ((KeyEvent) -> Boolean)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registro.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        registro.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        registro.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        registro.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        registro.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        registro.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        manejadorTeclas?.invoke(event) == true || super.dispatchKeyEvent(event)
}
