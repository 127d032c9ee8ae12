/*
 * Draws one radio station row of a lazy grid as a card that can take focus and be clicked. The
 * class keeps the whole list, the active station id and the playing flag. Compose calls invoke
 * with an item scope and an index, and the element at that index is read as an EmisoraRadioTv.
 * Focus state is remembered for each row and drives an animated scale, the background, and the
 * border width and colour. Being selected adds a live badge, and a click passes the station to the
 * supplied callback.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One instance renders every index, so emisoraActivaId and reproduciendoRadio apply to all rows
 * alike.
 */
class EscenarioRadioTvItem(
    private val items: List<Any>,
    private val emisoraActivaId: String?,
    private val reproduciendoRadio: Boolean,
    private val alSeleccionarEmisora: (EmisoraRadioTv) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Every element must be an EmisoraRadioTv, or the cast throws ClassCastException. An index
        // outside the list also throws.
        val emisora = items.get(index) as EmisoraRadioTv
        // The ids are compared by equality, so a null emisoraActivaId matches no station that has
        // a non-null id.
        val isActive = emisora.id == emisoraActivaId
        // Highlighted only while this station is the one playing
        val selected = isActive && reproduciendoRadio
        // This is remembered per row, so each card tracks its own focus. It starts false until
        // onFocusChanged reports focus.
        val isFocused = remember { mutableStateOf(false) }
        // The scale animates toward 1.04 while focused and back to 1 otherwise, so a focused card
        // grows by 4 percent.
        val focusScaleTv by animateFloatAsState(
            targetValue = if (isFocused.value) 1.04f else 1f,
            label = "radScale",
        )
        // The order of the modifiers matters. Scale comes first, so the whole card, border
        // included, grows. onFocusChanged sits before clickable, so it sees the focus of the card
        // that a D-pad centre press clicks.
        // Padding comes last, so it insets only the content and not the background or border.
        Row(
            modifier = Modifier
                .scale(focusScaleTv)
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(
                    when {
                        // For the background, selection wins over focus, so a playing row keeps
                        // its colour even while focused.
                        selected -> colorVinotinto
                        isFocused.value -> PaletaTvHolder.actual.bgElevated
                        else -> colorPanel
                    },
                )
                .border(
                    width = when {
                        // For the border the priority flips: focus gives 2.5 dp, a row that is
                        // selected but not focused gives 1.8 dp, and any other row gives 1 dp.
                        isFocused.value -> 2.5.dp
                        selected -> 1.8.dp
                        else -> 1.dp
                    },
                    color = if (isFocused.value || selected) colorOro else colorPanelBorde,
                    shape = RoundedCornerShape(14.dp),
                )
                .onFocusChanged { focusState ->
                    isFocused.value = focusState.isFocused
                }
                .clickable { alSeleccionarEmisora(emisora) }
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives the text column the remaining width after the badge. This lets the
            // single-line texts shorten with an ellipsis instead of pushing the badge out.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "${emisora.pais}  ·  ${emisora.frecuencia}",
                    color = colorOro,
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.8.sp,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = emisora.nombre,
                    color = colorTextoBlanco,
                    fontSize = 16.5.sp,
                    fontWeight = FontWeight.Black,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = emisora.genero,
                    color = colorTextoGris,
                    fontSize = 12.5.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The badge needs both conditions: being the active station alone is not enough unless
            // the radio is also playing.
            if (selected) {
                // I18nTv.t receives the Spanish, English and Portuguese forms of the label.
                Text(
                    text = I18nTv.t("● VIVO", "● LIVE", "● AO VIVO"),
                    color = ColorEsmeralda,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
        }
    }
}
