/*
 * Checks that parsearLetraJsonOLrc reads JSON, LRC and plain-text lyrics into time-sorted lines,
 * and that null or blank text yields no lines.
 */
package ar.belnoren.lavitrola.tv

import org.junit.Assert.assertEquals
import org.junit.Test

class LetraTvTest {
    @Test
    fun leeJsonLrcYTextoSimple() {
        // The JSON entries arrive out of order and are expected back sorted by time.
        assertEquals(
            listOf(LineaLrcTv(1.5f, "uno"), LineaLrcTv(4f, "dos")),
            parsearLetraJsonOLrc("""{"lineas":[{"t":4,"texto":"dos"},{"t":1.5,"texto":"uno"}]}""", 100f),
        )
        // [01:02.25] is 62.25 s; a line with two tags yields one entry per tag, the empty line is
        // dropped, and all come out sorted.
        assertEquals(
            listOf(LineaLrcTv(5.5f, "coro"), LineaLrcTv(62.25f, "verso"), LineaLrcTv(70f, "coro")),
            parsearLetraJsonOLrc("[01:02.25]verso\n\n[00:05.50][01:10.00]coro\n", 100f),
        )
        // Untimed text spread over 90 s: the three non-blank lines land 90 / 3 = 30 s apart, at 0,
        // 30 and 60.
        assertEquals(
            listOf(LineaLrcTv(0f, "a"), LineaLrcTv(30f, "b"), LineaLrcTv(60f, "c")),
            parsearLetraJsonOLrc("a\nb\n  \nc", 90f),
        )
    }

    @Test
    fun sinTextoNoHayLineas() {
        assertEquals(emptyList<LineaLrcTv>(), parsearLetraJsonOLrc(null, 90f))
        assertEquals(emptyList<LineaLrcTv>(), parsearLetraJsonOLrc("  \n ", 90f))
    }
}
