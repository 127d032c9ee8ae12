/*
 * Draws one row of a TV track catalog inside a lazy list and passes a click on the row back to the
 * caller as the chosen track. The caller supplies the whole list and an index, so the row can
 * number itself and compare its position with the active index. A focus flag kept in the row,
 * together with the "currently playing" test, picks the background, the border and the text
 * colours. Focus takes priority over playing state in every colour choice.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LazyItemScope.PistaCatalogoItem(
    i: Int,
    items: List<PistaVitrolaTv>,
    pistaActivaId: Long,
    pistaActivaIdx: Int,
    alSeleccionarPista: (PistaVitrolaTv) -> Unit
) {
    // Throws if i is outside the list, so the caller must pass a valid index such as the lazy
    // list's own item index.
    val pista = items[i]
    // Set only by the onFocusChanged modifier below, and starts false each time the row enters
    // composition.
    var enfocada by remember { mutableStateOf(false) }
    // A positive database id match or an index match marks the row as playing. With pistaActivaId
    // 0 the id test is skipped, so pistaActivaIdx 3 alone highlights the fourth row.
    val esEnCurso = (pista.dbId == pistaActivaId && pistaActivaId > 0) || (i == pistaActivaIdx)

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(
                when {
                    // Focus is checked first, so a focused row that is also playing shows the
                    // focused colours.
                    enfocada -> colorVinotinto
                    esEnCurso -> Color(0xFF1A241E)
                    else -> Color(0xFF0A0D14)
                }
            )
            .border(
                width = if (enfocada) 2.dp else 1.dp,
                color = when {
                    enfocada -> colorOro
                    esEnCurso -> ColorEsmeralda
                    else -> colorPanelBorde
                },
                shape = RoundedCornerShape(10.dp)
            )
            .onFocusChanged { enfocada = it.isFocused }
            .clickable { alSeleccionarPista(pista) }
            .padding(horizontal = 18.dp, vertical = 12.dp)
    ) {
        // weight(1f) gives this block all leftover width, which keeps format and duration pinned
        // to the right while long titles get ellipsized.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.weight(1f)
        ) {
            // One-based and zero-padded to at least two digits: i = 4 shows "05", and i = 99 shows
            // "100".
            Text(
                text = "%02d".format(i + 1),
                color = if (esEnCurso || enfocada) colorOro else colorTextoGris,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace
            )
            Spacer(Modifier.width(16.dp))
            Column {
                Text(
                    text = pista.titulo,
                    color = colorTextoBlanco,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Artist and album share one ellipsized line and brighten only while the row is
                // focused.
                Text(
                    text = "${pista.artista}  •  ${pista.album}",
                    color = if (enfocada) colorTextoBlanco.copy(alpha = 0.85f) else colorTextoGris,
                    fontSize = 12.5.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = pista.formato,
                color = colorOro,
                fontSize = 11.5.sp,
                fontFamily = FontFamily.Monospace
            )
            Spacer(Modifier.width(16.dp))
            Text(
                text = pista.duracionStr,
                color = colorTextoGris,
                fontSize = 13.sp,
                fontFamily = FontFamily.Monospace
            )
        }
    }
}
