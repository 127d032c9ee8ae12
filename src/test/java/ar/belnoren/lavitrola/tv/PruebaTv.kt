package ar.belnoren.lavitrola.tv

import ar.belnoren.lavitrola.pc.PcVitrolaStandIn
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** Base de las pruebas: red solo en loopback, la PC de stubs/ cuando hace falta, y todo se cierra al final. */
@RunWith(RobolectricTestRunner::class)
abstract class PruebaTv {
    /**
     * Activities still open; cerrar takes one out so that cerrarTodo does not destroy it a second
     * time.
     */
    private val controladores = mutableListOf<ActivityController<MainActivity>>()
    private var pc: PcVitrolaStandIn? = null

    @Before
    fun prepararRed() = ServidorPrueba.reiniciar()

    /**
     * Only the last PC started here is kept, so only that one is stopped at the end.
     */
    fun levantarPc(datos: File = File("stubs/pc-datos")): PcVitrolaStandIn =
        PcVitrolaStandIn(datos).iniciar().also { pc = it }

    fun abrir(host: String? = "127.0.0.1"): MainActivity = iniciarApp(host).also { controladores.add(it) }.get()

    fun cerrar(act: MainActivity) {
        // first throws NoSuchElementException if act did not come from abrir or was already
        // closed.
        controladores.first { it.get() === act }.also { controladores.remove(it) }.pause().stop().destroy()
    }

    @After
    fun cerrarTodo() {
        controladores.forEach { it.pause().stop().destroy() }
        pc?.detener()
    }
}
